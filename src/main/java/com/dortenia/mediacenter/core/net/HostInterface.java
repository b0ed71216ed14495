package com.dortenia.mediacenter.core.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IPv4 addresses this device serves on: those of its network interfaces that are up, loopback
 * left out. setInterface pins one address instead, e.g. "127.0.0.1" to keep every server and
 * announcement on this machine.
 */
public class HostInterface {

	private static String ifAddress = "";

	/**
	 * Pins the address the servers use; "" or null goes back to the interfaces' addresses.
	 */
	public static final void setInterface(String ifaddr) {
		ifAddress = (ifaddr == null) ? "" : ifaddr;
	}

	private static boolean hasAssignedInterface() {
		return ifAddress.length() > 0;
	}

	/**
	 * The addresses, in the order of the interfaces: the pinned one alone when one is set.
	 */
	public static final String[] getHostAddresses() {
		if (hasAssignedInterface()) {
			return new String[] { ifAddress };
		}
		List<String> addresses = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						addresses.add(addr.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			// no interfaces to offer
		} catch (NullPointerException e) {
			// getNetworkInterfaces gives null without interfaces
		}
		return addresses.toArray(new String[0]);
	}

	public static final int getNHostAddresses() {
		return getHostAddresses().length;
	}

	/**
	 * The n-th address, "" when there are fewer.
	 */
	public static final String getHostAddress(int n) {
		String[] addresses = getHostAddresses();
		return (n < addresses.length) ? addresses[n] : "";
	}

	/**
	 * The first address, or null when the device has none (e.g. no network).
	 */
	public static final String getFirstUsableAddress() {
		String[] addresses = getHostAddresses();
		return (addresses.length == 0) ? null : addresses[0];
	}

	/**
	 * Whether the host names this device: a loopback address or an address of one of its
	 * interfaces.
	 */
	public static final boolean isLocalAddress(String host) {
		if (host == null || host.length() == 0) {
			return false;
		}
		try {
			InetAddress addr = InetAddress.getByName(host);
			if (addr.isLoopbackAddress() || addr.isAnyLocalAddress()) {
				return true;
			}
			return NetworkInterface.getByInetAddress(addr) != null
					|| host.equals(ifAddress);
		} catch (UnknownHostException e) {
			return false;
		} catch (SocketException e) {
			return false;
		}
	}
}
