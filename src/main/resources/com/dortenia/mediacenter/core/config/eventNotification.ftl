<?xml version="1.0" encoding="utf-8"?>
<e:propertyset xmlns:e="urn:schemas-upnp-org:event-1-0">
	<e:property>
		<${name}>${value}</${name}>
	</e:property>
</e:propertyset>
