package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.exception.BarException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 解析JSON及SOAP(XML)返回数据的基类。
 * A reply is JSON, either plain (HTTP) or as the text of the {method}Result element of a SOAP
 * envelope. For an object root the envelope is read first, then parseJsonDataObject(root), then
 * parseDataToObject(root). Subclasses either override parseDataToObject alone, or override
 * parseJsonDataObject to call the base parseDataToObject and keep their own parseDataToObject:
 * with this order both ways fill their data exactly once. An array root goes to
 * parseJsonDataToArray only.
 */
public class JsonAndXmlBusinessResponse extends BusinessResponse {

	private static final long serialVersionUID = 1L;

	private int total;
	private int offset;
	private int count;

	public JsonAndXmlBusinessResponse() {
		super();
	}

	public JsonAndXmlBusinessResponse(String content) {
		super(content);
	}

	@Override
	public void parse(String content) {
		String json = content.trim();
		if (json.startsWith("<")) {
			json = getSoapResult(json).trim();
		}
		try {
			if (json.startsWith("[")) {
				setStatus(true);
				parseJsonDataToArray(new JSONArray(json));
				return;
			}
			JSONObject root = new JSONObject(json);
			readEnvelope(root);
			// VOD list paging
			total = root.optInt("total");
			offset = root.optInt("offset");
			count = root.optInt("count");
			parseJsonDataObject(root);
			parseDataToObject(root);
		} catch (JSONException e) {
			throw new BarException("解析返回数据出错", e);
		}
	}

	/**
	 * Text of the first element whose name ends with "Result" (the SOAP reply of a method).
	 */
	protected static String getSoapResult(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Android's own parser knows no such feature; it resolves no external entity anyway.
			}
			factory.setExpandEntityReferences(false);
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			NodeList nodes = builder.parse(new InputSource(new StringReader(xml)))
					.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				String name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
				if (name.endsWith("Result")) {
					return element.getTextContent();
				}
			}
		} catch (Exception e) {
			throw new BarException("解析SOAP返回数据出错", e);
		}
		throw new BarException("SOAP返回数据中没有Result", null);
	}

	/**
	 * 解析JSON对象 (nothing in the base: the envelope is already read)
	 */
	public void parseJsonDataObject(JSONObject root) {
	}

	/**
	 * 解析JSON对象到相关实例 (nothing in the base)
	 */
	public void parseDataToObject(JSONObject root) {
	}

	/**
	 * 解析JSON数组 (nothing in the base)
	 */
	public void parseJsonDataToArray(JSONArray array) {
	}

	public int getTotal() {
		return total;
	}

	public int getOffset() {
		return offset;
	}

	public int getCount() {
		return count;
	}
}
