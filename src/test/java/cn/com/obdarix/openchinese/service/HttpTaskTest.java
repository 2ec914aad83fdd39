/*
 * Runs HttpTask and HttpSoapTask directly on the test thread against a port where nothing listens.
 * It checks that each task broadcasts one Meos_Ex reply with code 40001, and that the reply's
 * action extra names the request. Another test builds a SOAP envelope with
 * LearnbarServiceApi.buildEnvelope and parses it with a namespace-aware DOM parser. That test
 * checks where the header and the parameters land, and that their text survives escaping.
 */
package cn.com.obdarix.openchinese.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.NotResultResponse;
import cn.com.obdarix.openchinese.utils.TaskType;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The tasks' broadcast on a transport failure, and the SOAP envelope they send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {

	/** stands for the asking screen: its class name is the broadcast action */
	static class AskingScreen extends Application {
	}

	/**
	 * A new list for each test instance; it collects every broadcast that listen() has subscribed
	 * to.
	 */
	private final List<Intent> received = new ArrayList<Intent>();

	private void listen(Context context) {
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(AskingScreen.class.getName()));
	}

	/** a local port that nothing listens on */
	private static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		// The socket is closed right after binding, so a connection finds nothing listening unless
		// something else takes the port in the meantime.
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private void assertNetworkError(String action) {
		// run() is called synchronously, so the broadcast is already queued; a single idle
		// delivers it, and no polling is needed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		Intent intent = received.get(0);
		assertEquals("Meos_Ex", intent.getStringExtra("tasktype"));
		// For HttpTask the action is the request URL, and for HttpSoapTask it is the SOAP method
		// name.
		assertEquals(action, intent.getStringExtra("action"));
		BusinessResponse response = (BusinessResponse) intent.getSerializableExtra("response");
		assertFalse(response.getStatus());
		assertEquals("40001", response.getCode());
	}

	@Test
	public void httpTransportFailureIsMeosEx40001() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		listen(context);
		// The account parameter gives the request a non-empty body; the assertions below do not
		// depend on its value.
		String url = "http://127.0.0.1:" + closedPort() + "/api/user/login";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", "stu1");
		new HttpTask(context, AskingScreen.class, TaskType.User_Login, NotResultResponse.class, url,
				new HashMap<String, String>(), params, 2).run();
		assertNetworkError(url);
	}

	@Test
	public void soapTransportFailureIsMeosEx40001() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		listen(context);
		new HttpSoapTask(context, AskingScreen.class, TaskType.User_Regist,
				"http://127.0.0.1:" + closedPort() + "/soap/User.asmx", NotResultResponse.class,
				"User_Register", "http://tempuri.org/", "CredentialSoapHeader", null,
				new HashMap<String, String>()).run();
		// Unlike the HTTP case, the action here is the method name "User_Register", not the URL.
		assertNetworkError("User_Register");
	}

	@Test
	public void soapEnvelopeCarriesHeaderAndEscapedParams() throws Exception {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("UserName", "app");
		HashMap<String, String> params = new HashMap<String, String>();
		// The value contains quotes, angle brackets and an ampersand, so the envelope parses only
		// if buildEnvelope escapes them.
		params.put("AnswerData", "{\"a\":\"<b>&\"}");
		// A null value is expected to become an empty element rather than an error or a missing
		// element.
		params.put("studentCode", null);
		String xml = LearnbarServiceApi.buildEnvelope("SaveUnFinishExamTaskResult", "http://tempuri.org/",
				"CredentialSoapHeader", header, params);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS finds nothing and getLocalName
		// returns null.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element method = (Element) doc.getElementsByTagNameNS("http://tempuri.org/", "SaveUnFinishExamTaskResult").item(0);
		assertNotNull(method);
		assertEquals("Body", method.getParentNode().getLocalName());
		// The text content equals the original string only if the escaping decodes back unchanged.
		assertEquals("{\"a\":\"<b>&\"}", method.getElementsByTagNameNS("http://tempuri.org/", "AnswerData").item(0).getTextContent());
		assertEquals("", method.getElementsByTagNameNS("http://tempuri.org/", "studentCode").item(0).getTextContent());
		Element credential = (Element) doc.getElementsByTagNameNS("http://tempuri.org/", "CredentialSoapHeader").item(0);
		assertEquals("Header", credential.getParentNode().getLocalName());
		// The UserName entry's value appears as the text inside the credential element, which sits
		// under the SOAP Header.
		assertEquals("app", credential.getTextContent());
	}
}
