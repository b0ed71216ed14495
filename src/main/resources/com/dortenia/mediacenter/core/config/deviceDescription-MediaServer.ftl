<?xml version="1.0" encoding="utf-8"?>
<root xmlns="urn:schemas-upnp-org:device-1-0" xmlns:dlna="urn:schemas-dlna-org:device-1-0">
	<specVersion>
		<major>1</major>
		<minor>0</minor>
	</specVersion>
	<device>
		<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>
		<deviceURL>/deviceDescription/MediaServer</deviceURL>
		<friendlyName>Media Server</friendlyName>
		<manufacturer>Media Center</manufacturer>
		<modelDescription>DLNA media server</modelDescription>
		<modelName>Media Server</modelName>
		<modelNumber>1.0</modelNumber>
		<UDN></UDN>
		<serviceList>
			<service>
				<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>
				<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>
				<serviceName>ContentDirectory</serviceName>
				<SCPDURL>/serviceDescription/ContentDirectory</SCPDURL>
				<controlURL>/serviceControl/ContentDirectory</controlURL>
				<eventSubURL>/serviceEvent/ContentDirectory</eventSubURL>
			</service>
			<service>
				<serviceType>urn:schemas-upnp-org:service:ConnectionManager:1</serviceType>
				<serviceId>urn:upnp-org:serviceId:ConnectionManager</serviceId>
				<serviceName>ConnectionManager</serviceName>
				<SCPDURL>/serviceDescription/ConnectionManager</SCPDURL>
				<controlURL>/serviceControl/ConnectionManager</controlURL>
				<eventSubURL>/serviceEvent/ConnectionManager</eventSubURL>
			</service>
			<service>
				<serviceType>urn:microsoft.com:service:X_MS_MediaReceiverRegistrar:1</serviceType>
				<serviceId>urn:microsoft.com:serviceId:X_MS_MediaReceiverRegistrar</serviceId>
				<serviceName>MediaReceiverRegistrar</serviceName>
				<SCPDURL>/serviceDescription/MediaReceiverRegistrar</SCPDURL>
				<controlURL>/serviceControl/MediaReceiverRegistrar</controlURL>
				<eventSubURL>/serviceEvent/MediaReceiverRegistrar</eventSubURL>
			</service>
		</serviceList>
	</device>
</root>
