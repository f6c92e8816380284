/*
 * Fetches, merges and stores the app's inbox messages. fetchMassageList compares a message number
 * held in SettingsStore with the last one delivered, recorded in SharedPreferences. When they
 * differ, it downloads XML on a background thread and hands it to saveMassageList. That method
 * parses the XML, merges it by id into the list stored in massage.xml on external storage, sorts
 * newest id first, and rewrites the file through saveMassageListToFile. parsingMsgXML turns XML
 * bytes into MsgItem objects, dropping messages for other app versions, and readSavedData supplies
 * the stored file's bytes. Setting names and values are passed through Codec.encode and
 * Codec.decode before use.
 */
package com.bririlix.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.SettingsStore;

public class UtilMsg {

	/**
	 * Runs after each settings download: a NewMessageNumber not yet delivered merges the list at
	 * NewMessageLink into the inbox and shows the menu's badge.
	 */
	static void fetchMassageList(Context context) {
		final SettingsStore settings = SettingsStore.getInstance(context);
		final SharedPreferences userInfo = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		final String number = settings.getString(Codec.encode("NewMessageNumber"), Codec.encode("0"));
		// Stops when the decoded number is "0", meaning no message is offered. It also stops when
		// the still-encoded number equals the encoded last delivered one, so each number is
		// fetched until it is delivered once.
		if (Codec.decode(number).equals("0") || number.equals(userInfo.getString(Codec.encode("LastShownMassageNumber"), Codec.encode("0"))))
			return;
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... link) {
				// Runs on the thread pool because opening a URL stream is network work that must
				// stay off the UI thread.
				try (InputStream in = new URL(link[0]).openStream()) {
					// The "\A" delimiter makes next() return the whole stream as one string. An
					// empty body makes next() throw, and the catch below only prints it.
					if (saveMassageList(new Scanner(in, "UTF-8").useDelimiter("\\A").next()) != null) {
						settings.putString(Codec.encode("MassageShow"), Codec.encode("1"));
						// The number is recorded only when at least one message was kept, so a
						// failed or empty download is retried on the next settings download.
						userInfo.edit().putString(Codec.encode("LastShownMassageNumber"), number).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Codec.decode(settings.getString(Codec.encode("NewMessageLink"),
				Codec.encode("http://tvapp.example/remote/tv/push_google.txt"))));
	}

	// //////////////////////massage/////////////////////////
	static MsgItem saveMassageList(String xml) {
		ArrayList<MsgItem> msg_items = parsingMsgXML(xml.getBytes());
		if (msg_items.size() > 0) {
			Log.d("AAA", "msg count=" + msg_items.size());
			// A missing or empty file gives an empty list, so the first download simply becomes
			// the saved list.
			ArrayList<MsgItem> saved_items = parsingMsgXML(UtilMsg
					.readSavedData("massage.xml"));

			for (int i = 0; i < msg_items.size(); i++) {
				boolean fill = false;

				for (int j = 0; j < saved_items.size(); j++) {

					// A downloaded message replaces the saved one with the same id, and notify 2
					// deletes it. Example: saved ids 5 and 3; downloaded id 3 with notify 2 and id
					// 7 with notify 1 leaves 5 and 7, sorted to 7, 5.
					if (msg_items.get(i).getID() == saved_items.get(j).getID()) {
						fill = true;
						// Removing inside the loop is fine here because the loop breaks right
						// after, so no index is skipped.
						saved_items.remove(j);
						if (msg_items.get(i).getNotify() != 2) {
							saved_items.add(msg_items.get(i));
						}
						break;
					}

				}
				// A new id is appended unless its notify is 2, so a delete for an unknown id does
				// nothing.
				if (fill == false) {
					if (msg_items.get(i).getNotify() != 2) {
						saved_items.add(msg_items.get(i));
					}
				}

			}
			Collections.sort(saved_items, new Comparator<MsgItem>() {
				@Override
				public int compare(MsgItem obj1, MsgItem obj2) {
					// descending order by id
					return obj1.getID() > obj2.getID() ? -1 : (obj1.getID() < obj2.getID()) ? 1
							: 0;
				}

			});

			// The whole file is rewritten with the merged list each time.
			saveMassageListToFile(saved_items);
		}
		if (msg_items.size() > 0) {
			// Returns the first downloaded message in document order, not after sorting; null
			// means nothing usable was downloaded and the file was left untouched.
			return msg_items.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Writes every MsgItem as a <massage> element under <my_massage>, then re-indents the text and
	 * overwrites massage.xml. Tag names here must match what parsingMsgXML reads back.
	 */
	static void saveMassageListToFile(ArrayList<MsgItem> msg_items) {

		String xml = "";
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "my_massage");

			for (int i = 0; i < msg_items.size(); i++) {
				MsgItem item = msg_items.get(i);
				serializer.startTag("", "massage");

				serializer.startTag("", "id");
				serializer.text(item.getID() + "");
				serializer.endTag("", "id");
				serializer.startTag("", "mode");
				serializer.text(item.getMode() + "");
				serializer.endTag("", "mode");
				serializer.startTag("", "ver");
				serializer.text(item.getVer());
				serializer.endTag("", "ver");
				serializer.startTag("", "image");
				serializer.text(item.getImage());
				serializer.endTag("", "image");
				serializer.startTag("", "notify");
				serializer.text(item.getNotify() + "");
				serializer.endTag("", "notify");
				
				serializer.startTag("", "title");
				serializer.text(item.getTitle());
				serializer.endTag("", "title");
				serializer.startTag("", "text");
				serializer.text(item.getText());
				serializer.endTag("", "text");
				serializer.startTag("", "date");
				serializer.text(item.getDate());
				serializer.endTag("", "date");
				serializer.startTag("", "link");
				serializer.text(item.getLink());
				serializer.endTag("", "link");

				serializer.endTag("", "massage");
			}

			serializer.endTag("", "my_massage");
			serializer.endDocument();
			xml = writer.toString();
		} catch (Exception e) {
			// A serializer failure is rethrown unchecked and reaches the caller.
			throw new RuntimeException(e);
		}

		// format xml
		try {
			Source xmlInput = new StreamSource(new StringReader(xml));
			StringWriter stringWriter = new StringWriter();
			StreamResult xmlOutput = new StreamResult(stringWriter);
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets four-space indentation through the Apache XSLT output property, which the
			// INDENT flag alone does not fix.
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "4");

			transformer.transform(xmlInput, xmlOutput);
			xml = xmlOutput.getWriter().toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// end format xml

		try {
			// Creates the RadioTvHamrah folder on external storage if needed. A write failure is
			// only printed, so the caller sees no error.
			File root = new File(Environment.getExternalStorageDirectory(),
					"/RadioTvHamrah/");
			if (!root.exists()) {
				root.mkdirs(); // this will create folder.
			}
			File fm = new File(root, "massage.xml"); // file path to
																// save
			try (FileWriter FW = new FileWriter(fm)) {
				FW.append(xml);
				FW.flush();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	static ArrayList<MsgItem> getMsgList() {
		return parsingMsgXML(UtilMsg
				.readSavedData("massage.xml"));
	}

	static ArrayList<MsgItem> parsingMsgXML(byte[] xmlBytes) {
		ArrayList<MsgItem> msg_items = new ArrayList<MsgItem>();
		// Input of zero or one byte, such as readSavedData's result for a missing file, gives an
		// empty list without parsing.
		if (xmlBytes.length > 1) {
			try {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				ByteArrayInputStream is = new ByteArrayInputStream(xmlBytes);

				// =============== get XML Element =======================
				DocumentBuilder builder = factory.newDocumentBuilder();

				Document dom = builder.parse(is);
				Element root = dom.getDocumentElement();

				root.normalize();
				NodeList nodeListMessage = dom.getElementsByTagName("massage");

				for (int i = 0; i < nodeListMessage.getLength(); i++) {

					Node node_main = nodeListMessage.item(i);
					Element elementMessage = (Element) node_main;

					NodeList nodeList_mode = elementMessage
							.getElementsByTagName("mode");
					Element element_mode = (Element) nodeList_mode.item(0);

					NodeList nodeList_title = elementMessage
							.getElementsByTagName("title");
					Element element_title = (Element) nodeList_title.item(0);

					NodeList nodeList_image = elementMessage
							.getElementsByTagName("image");
					Element element_image = (Element) nodeList_image.item(0);

					NodeList nodeList_notify = elementMessage
							.getElementsByTagName("notify");
					Element element_notify = (Element) nodeList_notify.item(0);

					NodeList nodeList_ver = elementMessage
							.getElementsByTagName("ver");
					Element element_ver = (Element) nodeList_ver.item(0);

					NodeList nodeList_text = elementMessage
							.getElementsByTagName("text");
					Element element_text = (Element) nodeList_text.item(0);

					NodeList nodeList_date = elementMessage
							.getElementsByTagName("date");
					Element element_date = (Element) nodeList_date.item(0);

					NodeList nodeList_link = elementMessage
							.getElementsByTagName("link");
					Element element_link = (Element) nodeList_link.item(0);

					NodeList nodeList_id = elementMessage
							.getElementsByTagName("id");
					Element element_id = (Element) nodeList_id.item(0);

					// A message lacking id, mode, date, title, text or link throws here. The outer
					// catch then stops parsing, keeping only the messages read so far.
					String id = element_id.getTextContent();
					String mode = element_mode.getTextContent();
					String date = element_date.getTextContent();
					String title = element_title.getTextContent();
					// Optional fields get defaults: notify "1", ver "?", image empty.
					String notify = "1";
					if (element_notify != null) {
						notify = element_notify.getTextContent();
					}
					String ver = "?";
					if (element_ver != null) {
						ver = element_ver.getTextContent();
					}
					String image = "";
					if (element_image != null) {
						image = element_image.getTextContent();
					}
					String text = element_text.getTextContent();

					String link = element_link.getTextContent();
					// Keeps a message only if its ver, ignoring case, contains "all" or this app's
					// app_ver string. The default "?" contains no "all".
					if (ver.toLowerCase().contains("all") || ver.toLowerCase().contains(App.getInstance().getResources().getString(R.string.app_ver).toLowerCase())  ) {
						try { // a message with an empty or bad number is skipped, the others are kept
							MsgItem item = new MsgItem(Integer.parseInt(id),
									Integer.parseInt(mode), date, ver, title, text,
									link, image, Integer.parseInt(notify));
							msg_items.add(item);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();

			}

		}

		return msg_items;
	}

	/**
	 * Returns a byte array sized to the file's length. A missing file has length 0, so the result
	 * is an empty array, which parsingMsgXML treats as no messages.
	 */
	public static byte[] readSavedData(String filename) {
		File root= new File (Environment.getExternalStorageDirectory(), "/RadioTvHamrah/");
    	if (!root.exists()) {
    		root.mkdirs();
    	}
		File yourFile = new File(root, filename);
		int size = (int) yourFile.length();
		byte[] bytes = new byte[size];
		if (yourFile.exists() && size > 0) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(yourFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				inputStream.read(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

}
