/*
 * Runs an HTTP endpoint that devices post playback events to, and turns each event's property-list
 * XML body into a PlaybackInfo. serve accepts only POST /event, converts the body string back to
 * bytes and hands them to parseNotification. It forwards a non-null result, with the
 * X-Linker-Session-ID header, to LPlayDevicesService, which picks the device owning that session.
 * JmDNSNetworkTopoListener creates one server per local IPv4 address, and its port is written into
 * discovered devices' connections.
 */
package com.solvitor.lplay.notification;

import com.solvitor.httpd.LinkerHttpD;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.lplay.service.LPlayService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NotificationServer extends LinkerHttpD {

	public NotificationServer(String host, int port) {
		super(host, port);
	}

	/**
	 * Expects a plist root whose first dict child holds key elements, each followed by a value
	 * element that fills the named field. Returns null when the root is not plist, when no dict
	 * child exists, or when the XML cannot be read. Number format errors are not caught here and
	 * reach the caller.
	 */
	public PlaybackInfo parseNotification(InputStream body) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from network input
		factory.setExpandEntityReferences(false);
		// If any setFeature call throws, the calls after it are skipped, but parsing still goes
		// ahead.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the platform parser may not support these features
		}
		DocumentBuilder builder = null;
		PlaybackInfo info = null;
		NodeList dictitems = null;

		try {
			String nodeValue;
			NodeList items;
			String nodeName;
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(body);
			Element root = document.getDocumentElement();
			if (root.getNodeName().equalsIgnoreCase("plist")) {
				info = new PlaybackInfo();
				NodeList rootitems = root.getChildNodes();
				// Only the first dict element directly under the root is used; text nodes such as
				// whitespace fail the instanceof check and are skipped.
				for (int i = 0; i < rootitems.getLength(); i++) {
					Node o = rootitems.item(i);
					Element item = null;
					if (o instanceof Element)
						item = (Element) o;
					if (item!=null&&item.getNodeName().equalsIgnoreCase("dict")) {
						dictitems = item.getChildNodes();
						break;
					}
				}
				
				if(dictitems==null)
					return null;
				
				String paraName=null;
				for (int i = 0; i < dictitems.getLength(); i++) {
					Node o = dictitems.item(i);
					Element item = null;
					if (o instanceof Element)
						item = (Element) o;
					if (item != null) {
						nodeName=item.getNodeName();
						nodeValue = null;
						items = item.getChildNodes();
						// The value is the first child's text. An empty true or false element has
						// no child, so the element name itself becomes the value, and
						// Boolean.parseBoolean("true") then sets readytoplay or muted.
						if(items!=null &&items.getLength()>0){
							nodeValue = items.item(0).getNodeValue();
						}
						if(nodeValue==null)
							nodeValue = nodeName;
						
						// A key element only records the pending name; the next element is read as
						// its value and paraName is then cleared, so a value without a preceding
						// key is ignored, and so is the value of an unknown key.
						if(nodeName.equalsIgnoreCase("key")){
							paraName = nodeValue;
						}
						else if(paraName!=null&& nodeValue!=null){
							if (paraName.equalsIgnoreCase("category")&&nodeName.equalsIgnoreCase("string")) {
								info.category = nodeValue;
							} else if (paraName.equalsIgnoreCase("state")&&nodeName.equalsIgnoreCase("string")) {
								// State strings are matched case-insensitively; paused_playback
								// becomes paused and anything unlisted becomes unkown.
								if(nodeValue.equalsIgnoreCase("loading"))
									info.state = PlaybackInfo.PLAYSTATE.loading;
								else if(nodeValue.equalsIgnoreCase("paused_playback"))
									info.state = PlaybackInfo.PLAYSTATE.paused;
								else if(nodeValue.equalsIgnoreCase("playing"))
									info.state = PlaybackInfo.PLAYSTATE.playing;
								else if(nodeValue.equalsIgnoreCase("stopped"))
									info.state = PlaybackInfo.PLAYSTATE.stopped;
								else
									info.state = PlaybackInfo.PLAYSTATE.unkown;
							} else if (paraName.equalsIgnoreCase("volume")) {
								// Numbers are read according to the value element's type: double,
								// real (parsed with Float.parseFloat) or int; any other type
								// leaves the field as it was. Example: key volume followed by real
								// 0.5 sets volume to 0.5.
								if(nodeName.equalsIgnoreCase("double"))
									info.volume = Double.parseDouble(nodeValue);
								else if(nodeName.equalsIgnoreCase("real"))
									info.volume = Float.parseFloat(nodeValue);
								else if(nodeName.equalsIgnoreCase("int"))
									info.volume = Integer.parseInt(nodeValue);
							} else if (paraName.equalsIgnoreCase("maxvolume")) {
								if(nodeName.equalsIgnoreCase("double"))
									info.maxVolume = Double.parseDouble(nodeValue);
								else if(nodeName.equalsIgnoreCase("real"))
									info.maxVolume = Float.parseFloat(nodeValue);
								else if(nodeName.equalsIgnoreCase("int"))
									info.maxVolume = Integer.parseInt(nodeValue);
							} else if (paraName.equalsIgnoreCase("minvolume")) {
								if(nodeName.equalsIgnoreCase("double"))
									info.minVolume = Double.parseDouble(nodeValue);
								else if(nodeName.equalsIgnoreCase("real"))
									info.minVolume = Float.parseFloat(nodeValue);
								else if(nodeName.equalsIgnoreCase("int"))
									info.minVolume = Integer.parseInt(nodeValue);
							} else if (paraName.equalsIgnoreCase("duration")) {
								if(nodeName.equalsIgnoreCase("double"))
									info.duration = Double.parseDouble(nodeValue);
								else if(nodeName.equalsIgnoreCase("real"))
									info.duration = Float.parseFloat(nodeValue);
								else if(nodeName.equalsIgnoreCase("int"))
									info.duration = Integer.parseInt(nodeValue);
							} else if (paraName.equalsIgnoreCase("position")) {
								if(nodeName.equalsIgnoreCase("double"))
									info.positionSeconds = Double.parseDouble(nodeValue);
								else if(nodeName.equalsIgnoreCase("real"))
									info.positionSeconds = Float.parseFloat(nodeValue);
								else if(nodeName.equalsIgnoreCase("int"))
									info.positionSeconds = Integer.parseInt(nodeValue);
							} else if (paraName.equalsIgnoreCase("percentage")) {
								if(nodeName.equalsIgnoreCase("double"))
									info.positionPercentage = Double.parseDouble(nodeValue);
								else if(nodeName.equalsIgnoreCase("real"))
									info.positionPercentage = Float.parseFloat(nodeValue);
								else if(nodeName.equalsIgnoreCase("int"))
									info.positionPercentage = Integer.parseInt(nodeValue);
							} else if (paraName.equalsIgnoreCase("rate")) {
								if(nodeName.equalsIgnoreCase("double"))
									info.rate = Double.parseDouble(nodeValue);
								else if(nodeName.equalsIgnoreCase("real"))
									info.rate = Float.parseFloat(nodeValue);
								else if(nodeName.equalsIgnoreCase("int"))
									info.rate = Integer.parseInt(nodeValue);
							} else if (paraName.equalsIgnoreCase("readytoplay")) {
								info.readyToPlay = Boolean.parseBoolean(nodeValue);
							} else if (paraName.equalsIgnoreCase("muted")) {
								info.muted = Boolean.parseBoolean(nodeValue);
							}
							paraName=null;
						}
					}
				}
			}
					
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return info;
	}

	/**
	 * Status choice: a POST to /event (any case) gives 400 only if parsing throws, and 200
	 * otherwise, even when nothing was parsed or forwarding failed. A POST to another path gives
	 * 400, and any other method gives 500.
	 */
	@Override
	public Response serve(HTTPSession session) {
		Method method = session.getMethod();
		Response r = null;
		if (Method.POST.equals(method)) {
			if (session.getUri().equalsIgnoreCase("/event")) {

				String session_id = session.getHeaders().get("X-Linker-Session-ID");

				String body = session.getBody();
				PlaybackInfo info = null;
				try {
					// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so a body held
					// as single-byte chars becomes its original bytes again, for the XML parser to
					// decode.
					ByteArrayInputStream is = 
							new ByteArrayInputStream(body.getBytes("ISO-8859-1"));
					info = parseNotification(is);
				} catch(Exception e) {
					e.printStackTrace();
					return new Response(Response.Status.BAD_REQUEST,"text/plain", "Can't parse the message");
				}

				if (info != null) {
					try{
						// A null or empty session id is dropped there; exceptions from listeners
						// are only logged, so the device still gets its 200 reply.
						LPlayService.getInstance().lplayDevicesService.playbackInfoNotified(session_id, info);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				r = new Response(Response.Status.OK,"text/plain",(String)null);
			} else {
				r = new Response(Response.Status.BAD_REQUEST,"text/plain", "Need Post Message");
			}
		} else
			r = new Response(Response.Status.INTERNAL_ERROR,"text/plain", "SERVER INTERNAL ERROR");
		return r;
	}
}
