<?xml version="1.0" encoding="utf-8"?>
<root xmlns="urn:schemas-upnp-org:device-1-0" xmlns:dlna="urn:schemas-dlna-org:device-1-0">
	<specVersion>
		<major>1</major>
		<minor>0</minor>
	</specVersion>
	<device>
		<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>
		<deviceURL>/deviceDescription/MediaRenderer</deviceURL>
		<friendlyName>Media Renderer</friendlyName>
		<manufacturer>Media Center</manufacturer>
		<modelDescription>DLNA media renderer</modelDescription>
		<modelName>Media Renderer</modelName>
		<modelNumber>1.0</modelNumber>
		<UDN></UDN>
		<serviceList>
			<service>
				<serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>
				<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>
				<serviceName>AVTransport</serviceName>
				<SCPDURL>/serviceDescription/AVTransport</SCPDURL>
				<controlURL>/serviceControl/AVTransport</controlURL>
				<eventSubURL>/serviceEvent/AVTransport</eventSubURL>
			</service>
			<service>
				<serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>
				<serviceId>urn:upnp-org:serviceId:RenderingControl</serviceId>
				<serviceName>RenderingControl</serviceName>
				<SCPDURL>/serviceDescription/RenderingControl</SCPDURL>
				<controlURL>/serviceControl/RenderingControl</controlURL>
				<eventSubURL>/serviceEvent/RenderingControl</eventSubURL>
			</service>
			<service>
				<serviceType>urn:schemas-upnp-org:service:ConnectionManager:1</serviceType>
				<serviceId>urn:upnp-org:serviceId:ConnectionManager</serviceId>
				<serviceName>ConnectionManager</serviceName>
				<SCPDURL>/serviceDescription/ConnectionManager</SCPDURL>
				<controlURL>/serviceControl/ConnectionManager</controlURL>
				<eventSubURL>/serviceEvent/ConnectionManager</eventSubURL>
			</service>
		</serviceList>
	</device>
</root>
