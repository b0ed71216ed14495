package com.dortenia.mediacenter.core.upnp.device;

import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.util.ThreadCore;

import java.util.Random;

/**
 * Announces a started device again about four times per lease time, so that control points keep
 * it while it runs. Ends with stop.
 */
public class Advertiser extends ThreadCore {

    private final Device device;

    private final Random random = new Random();

    public Advertiser(Device device) {
        this.device = device;
    }

    @Override
    public void run() {
        while (isRunnable()) {
            long leaseTime = device.getLeaseTime();
            long interval = leaseTime * 1000 / 4 + (long) (random.nextFloat() * leaseTime * 1000 / 8);
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // stop
            }
            if (!isRunnable()) {
                break;
            }
            device.announce();
        }
    }
}
