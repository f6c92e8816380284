/*
 * Downloads a TV schedule page in the background, pulls programme entries out of it according to a
 * numeric page format, and shows them in the list inside a given root view. The constructor looks
 * up the list, header, progress and refresh views. onPreExecute shows the progress area.
 * doInBackground connects with Jsoup and fills programs. onPostExecute then runs on the UI thread
 * and either binds that list to an EpgAdapter or shows a message with the refresh button. The task
 * takes two string parameters, the URL and the format number. Any exception ends doInBackground
 * with null, but entries added before it stay in programs and are still shown.
 */
package com.bririlix.tv;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

class EpgFetcher extends AsyncTask<String, Integer, String> {
    /**
     * Filled on the worker thread by doInBackground and read afterwards by onPostExecute. Whether
     * it is empty decides what the screen shows.
     */
    private ArrayList<EPGItem> programs;
    private ListView listView;
    private LinearLayout progressLayout,refreshButton;
    private FrameLayout titleFrame;
    private TextView label1;
    public TextView label2;
    private Elements elements;
	private View rootView;
    /**
     * Page format chosen by the second task parameter. It stays at the default 1 when that
     * parameter is not a number.
     */
    private int type=1;
    private Context context;

    public EpgFetcher(EpgFragment e, Context c, View v) {
		Logger.debug("AAA", "new EPGFetcher");
    	context=c;
    	rootView=v;
        listView = (ListView) v.findViewById(R.id.epg_list);
        titleFrame = (FrameLayout) v.findViewById(R.id.epg_title);
        label1 = (TextView) v.findViewById(R.id.frame_tv1);
        label2 = (TextView) v.findViewById(R.id.frame_tv2);
        refreshButton=(LinearLayout) v.findViewById(R.id.btn_refresh);
        progressLayout=(LinearLayout) v.findViewById(R.id.layout_progress);
        programs = new ArrayList<EPGItem>();
    }

    /**
     * Null key and trust managers make the TLS context use the platform defaults. A failure
     * becomes a RuntimeException, which the catch-all in doInBackground turns into a null result.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException("Failed to create a SSL socket factory", e);
        }
    }

    @Override
    protected String doInBackground(String... params) { 
		Document doc;
		String docTitle;
        Logger.debug("AAA", "doInBackground");
    	
    	try {
			// A missing second parameter throws ArrayIndexOutOfBoundsException, which the outer
			// catch turns into a null result. A non-numeric one is only logged.
			try {type= Integer.parseInt(params[1]);
			}
			catch (NumberFormatException nfe)
			{
				nfe.printStackTrace();
			}
			String epg_url=params[0],channel="";
			int count=0;
			Connection conn;
			Logger.debug("AAA", "   epg url=="+epg_url);
			// All three branches use a 15-second timeout, the TLS factory above and a desktop
			// browser user agent. Only format 2 switches Jsoup to its XML parser, so that channel
			// and item tags are read as XML.
			if(type==2) {
				conn=Jsoup.connect(new URL(epg_url).toString()) .timeout(15000)
						.sslSocketFactory(createSslSocketFactory())
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.68")
						.parser(Parser.xmlParser());
				doc = conn.get();
			}
			else if (type == 6) {
				// Format 6 packs the channel name before :: and the page URL after it. Without ::
				// reading sp[1] throws, and the task yields null.
				String sp[] = params[0].split("::");
				channel = sp[0];
				conn = Jsoup.connect(new URL(sp[1]).toString()).timeout(15000)
						.sslSocketFactory(createSslSocketFactory())
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.68");
				doc = conn.get();
			}
			else {
				conn = Jsoup.connect(new URL(epg_url).toString()).timeout(15000)
						.sslSocketFactory(createSslSocketFactory())
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.68");
				doc = conn.get();
			}

				// This is the task result on success, but onPostExecute decides by programs rather
				// than by this value.
				docTitle = doc.title();
				//get <channel></>  <item></>  childs
				if(type==2) {
					// The first four children of the channel element are skipped (count > 4), so
					// entries start at the fifth child.
					elements = doc.select("channel").first().children();
					String duration, start, title;
					for (Element element : elements) {
						count++;
						if (count > 4) {
							Elements elems_item = element.select("item").first().children();
							duration = elems_item.select("description").text().trim();
							start = elems_item.select("description").text().trim();
							title = elems_item.select("title").text().trim();
							// Both times are cut from the same description text. For a
							// 20-character text, duration is characters 12 to 16 and start is characters 9 to
							// 13. Text shorter than 14 characters throws and aborts the whole
							// fetch.
							duration = duration.substring(duration.length() - 8, duration.length() - 3);
							start = start.substring(9, 14);
							EPGItem ep = new EPGItem("1", duration, start, title);
							programs.add(ep);
						}
					}
				}
				else if (type == 1) {
					// Each child of epg-div is a row, and the first child is skipped. In each
					// later row, the first div holds duration, start and title as its first three
					// children.
					elements = doc.select("div[id=epg-div]").first().children();
					String duration, start,  title;
					for (Element element : elements) {
						count++;
						if (count > 1) {
							Elements elems_div = element.select("div").first().children();
							duration = elems_div .get(0).text().trim();
							start = elems_div.get(1).text().trim();
							title = elems_div.get(2).text().trim();
							// Dropping the last three characters turns "01:30:00" into "01:30".
							// Text shorter than three characters throws and aborts the fetch.
							duration = (duration.substring(0, duration.length() - 3));
							start = (start.substring(0, start.length() - 3));
							EPGItem ep = new EPGItem("1", duration, start, title);
							programs.add(ep);
						}
					}
				}
			else if (type == 3) {
					// The :not(.hidden) selector leaves out hidden kondaktor lists, and each li is
					// one programme. The test count > 0 holds for every element, so none is
					// skipped.
					elements = doc.select("ul.kondaktor:not(.hidden) li");
				// step 0: title, step 1: time, step 2: further spans ignored
				int step=0;
					String title=null, time=null;
					for (Element element : elements) {
						count++;
						if (count > 0) {
							Elements elems_span = element.select(".myspan");
							// title and time are reset for each element, so one without a non-empty span
							// adds no row and one without a time shows none.
							step=0;
							title=null; time=null;
							for (Element element1 : elems_span) {
								if(element1.text().trim().length()>0)
									if(step==0) {
										step=1;
										title = element1.text().trim();
									}
									else if (step==1)
									{
										step=2;
										time = element1.text().trim();
									}
								}
							// A title needs at least two characters. The entry gets no duration,
							// and its time may be null.
							if (title!=null && title.length()>1)
							{
								EPGItem ep = new EPGItem("1", "", time, title);
								programs.add(ep);
							}
						}
					}
				}
				else if (type == 4||type==9) {
				// Elements with an inline display:none style are removed first, so their spans are
				// never taken as title or time.
				doc.select("*[style*=display:none]").remove();
				// Format 4 reads the children of the first element whose id ends in daydiv. Format
				// 9 reads those of the first div whose id starts with _program. If no such element
				// exists, first() returns null and the fetch fails.
				if(type==4)
					elements = doc.getElementsByAttributeValueEnding("id","daydiv").first().children();
				else
					elements = doc.select("div[id^=_program]").first().children();
				String title=null, time=null;
				// step 0: title, step 1: time, step 2: further spans ignored
				int step=0;
					for (Element element : elements) {
						count++;
						if (count > 0) {
							Elements elems_span = element.select("span");
							step=0;
							title=null; time=null;
							for (Element element1 : elems_span) {
								if (element1.text().trim().length() > 0)
									if (step==0) {
										step=1;
										title = element1.text().trim();
									} else if (step==1) {
										step=2;
										time = element1.text().trim();
									}
							}
							if (title!=null && title.length()>1)
							{
								EPGItem ep = new EPGItem("1", "", time, title);
								programs.add(ep);
							}
							}
						}
                 } else if (type == 5 || type == 7) {
				doc.select("*[style*=display:none]").remove();

				// Each divRow is one programme. Its non-empty divCell children give the start, the
				// duration in minutes and the title, in that order, and the loop stops after the
				// title.
				elements = doc.select(".divRow");
				// start and duration are not cleared for each row, unlike title, so a row with
				// fewer than two non-empty cells keeps the previous row's values.
				String duration = null, start = null, title = null;
				for (Element element : elements) {
					count++;
					if (count > 0) {
						Elements elems_span = element.select("div.divCell");
						int j = 0;
						title = null;
						for (Element element1 : elems_span) {
							if (element1.text().trim().length() > 0)
								if (j == 0) {
									start = element1.text().trim();
									j++;
								} else if (j == 1) {
									duration = element1.text().trim();
									j++;
								} else if (j == 2) {
									title = element1.text().trim();
									// The title is the cell's inner HTML up to the first <br>.
									// Text after the break is dropped, and any markup before it
									// stays in the title.
									String html = element1.html();
									try {
										int ind = html.indexOf("<br>");
										if (ind >= 0) {
											html = html.subSequence(0, ind).toString();
										}
										title = html.toString().trim();
									} catch (Exception e) {
										e.printStackTrace();
									}

									// A title containing any of these three marker strings is
									// replaced by one fixed string.
									if (title.indexOf("\u0645\u06cc\u0627\u0646 \u0628\u0631\u0646\u0627\u0645\u0647") >= 0) title = "\u0645\u06cc\u0627\u0646 \u0628\u0631\u0646\u0627\u0645\u0647";
									else if (title.indexOf("\u0622\u0646\u0648\u0646\u0633") >= 0) title = "\u0645\u06cc\u0627\u0646 \u0628\u0631\u0646\u0627\u0645\u0647";
									else if (title.indexOf("\u062a\u06cc\u0632\u0631 \u0648 \u0622\u0646\u0648\u0646\u0633") >= 0) title = "\u0645\u06cc\u0627\u0646 \u0628\u0631\u0646\u0627\u0645\u0647";
									break;
								}
						}

						// duration is given in minutes; format it as hh:mm
						try {
							int minutes = Integer.parseInt(duration);
							// For example, 135 gives 135/60 = 2 and 135%60 = 15, so "02:15", and 7
							// gives "00:07". Values of 600 and above get no leading zero, as in
							// "10:00". A null or non-numeric duration throws, is logged, and stays
							// unchanged.
							if (Integer.parseInt(duration) > 59) {
								duration = "";
								if (minutes / 60 < 10) {
									duration = "0";
								}
								duration += minutes / 60 + ":";
								if (minutes % 60 < 10) {
									duration += "0";
								}
								duration += minutes % 60;
							} else {
								duration = "00:";
								if (minutes < 10)
									duration += "0";
								duration += minutes;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (title != null && title.length() > 1) {
							EPGItem ep = new EPGItem("1", duration, start, title);
							this.programs.add(ep);
						}
					}
				}
			}
                else if (type == 8) {
				// Both .caption-box rows and div.box elements count as programme blocks.
				elements = doc.select(".caption-box > div.row, div.box");
				String start=null, end=null;
				boolean startRead=false;
				for (Element element : elements) {
					count++;
					if (count > 0) {
						// The first non-empty time li gives the start and the second gives the
						// end, each being its span text minus the last three characters. The loop
						// then stops.
						Elements elems_span = element.select("div.cobox-time > ul > li");
						startRead=false;
						for (Element element1 : elems_span) {
							if (element1.text().trim().length() > 0)
								if (!startRead) {
									start = element1.select("span").text().trim();
									start = (start.substring(0, start.length() - 3));
									startRead=true;
								}
								else if (startRead) {
									end = element1.select("span").text().trim();
									end = (end.substring(0, end.length() - 3));
									break;
								}
						}

						Element heading=element.select("div.cobox-medium > h4").first();
						String title="";
						if(heading!=null && heading.text().trim().length()>0) title= heading.text().trim();
						if (title.length()>1)
						{
							// The end time goes into the duration slot, which the format 8 header
							// labels End.
							EPGItem ep = new EPGItem("1", end, start, title);
							programs.add(ep);
						}
					}
				}
			}
			else if(type==6){
				// (?s) lets . match line breaks. The lazy group ends at the first semicolon after
				// "CondataTv = {", and the opening brace, which the group leaves out, is added
				// back below.
				String Regex = "(?s)CondataTv\\s?=\\s?\\{(.+?)\\;";
				Pattern p = Pattern.compile(Regex);
				Matcher m = p.matcher(doc.html());
				String regex_result="";

				// When there are several matches, the last one is used. With no match, building
				// the JSONObject fails and the task yields null.
				while (m.find()) {
					regex_result = "{"+m.group(1);
				}
				JSONObject json = new JSONObject(regex_result);
				if(json.has("allData"))
				{
					JSONArray data = json.getJSONArray("allData");
					for(int i= 0; i<data.length(); ++i ) // walk through channels:
					{
						JSONObject temp = data.getJSONObject(i);
						// The name value is not used, but a missing name key throws and aborts the
						// parse.
						temp.getString("name");
						String ch = temp.getString("channel");
						// Only the first entry whose channel equals the name from the parameter is
						// read, because the break below ends the scan.
						if(ch.equals(channel))
						{
							JSONArray dd = temp.getJSONArray("prog");
							for (int z = 0; z <dd.length(); z++) {
								JSONObject temp1 = dd.getJSONObject(z);
								String title = temp1.getString("title");
								String crnt = temp1.getString("real_start");
								// Entries whose title contains any of five marker strings are
								// skipped. The others take real_start as their time and get no
								// duration.
								if (title.indexOf("\u062a\u064a\u0632\u0631")<0 && title.indexOf("\u0622\u06af\u0647\u064a")  <0
										&& title.indexOf("\u0622\u0646\u0648\u0646\u0633")  <0 && title.indexOf("\u0645\u06cc\u0627\u0646 \u0628\u0631\u0646\u0627\u0645\u0647")  <0 && title.indexOf("\u0627\u0639\u0644\u0627\u0645 \u0628\u0631\u0646\u0627\u0645\u0647")  <0)
								{
									EPGItem ep = new EPGItem("1", "", crnt, title);
									programs.add(ep);
								}
							}
							break;
						}
					}
				}
            }
    	} catch (IOException e) {
    		e.printStackTrace();
            return null;
		}
    	catch (Exception e) {
			e.printStackTrace();
			return null;
		}
 	   return docTitle;
    }
    
    @Override

    protected void onPostExecute(String epgTitle) {
    	((TextView) rootView.findViewById(R.id.tv1)).getText().toString();
		// This message view is used only when no programmes were found.
		TextView tv3=(TextView) rootView.findViewById(R.id.tv3);
		if (programs.size()>0)
    	{
			progressLayout.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			titleFrame.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			// Header labels depend on the format. Formats 3 and 4 label only the time column,
			// formats 2 and 8 show End and Start, and all others show Duration and time.
			// chooseByLanguage picks one of each pair of texts.
			if(type==3 || type==4) {
				label2.setText(LocaleText.chooseByLanguage("\u0633\u0627\u0639\u062a \u067e\u062e\u0634","Time"));
				label1.setText(" ");
			}
			else if(type!=2 && type!=8) {
				label1.setText(LocaleText.chooseByLanguage("\u0645\u062f\u062a","Duration"));
				label2.setText(LocaleText.chooseByLanguage("\u0633\u0627\u0639\u062a","time"));
			}
			else {
				label2.setText(LocaleText.chooseByLanguage("\u0634\u0631\u0648\u0639","Start"));
				label1.setText(LocaleText.chooseByLanguage("\u067e\u0627\u06cc\u0627\u0646","End"));
			}
			// Each completed run builds a new adapter over the same programs list.
			EpgAdapter adapter = new EpgAdapter(context, programs, R.layout.epg_list_item);
			// Bind the ArrayList to the ListView
			listView.setAdapter(adapter);
    	}
		else
		{
			// An empty result hides the list and header and shows this message together with the
			// refresh button.
			tv3.setText(LocaleText.chooseByLanguage("\u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc \u0627\u0645\u0631\u0648\u0632 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0648 \u06cc\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062a\u0627\u0631\u0646\u0645\u0627\u06cc \u0635\u062f\u0627\u0648\u0633\u06cc\u0645\u0627 \u0627\u0645\u06a9\u0627\u0646 \u067e\u0630\u06cc\u0631 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.","There are no scheduled programs for today."));
			tv3.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			titleFrame.setVisibility(View.GONE);
			Logger.debug("AAA","empty");
		}

    	 super.onPostExecute(epgTitle);

    }
    @Override
	protected void onProgressUpdate(Integer... progress) {

		super.onProgressUpdate(progress);
	}

    @Override
	protected void onCancelled()
    {
    	 Logger.debug("AAA","onCancelled");
		// A cancelled AsyncTask calls this instead of onPostExecute, so the progress area has to
		// be hidden and the refresh button shown here.
		progressLayout.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		titleFrame.setVisibility(View.GONE);
    	 super.onCancelled();
    }

    @Override
	protected void onPreExecute() {
		// This runs on the UI thread before doInBackground. The progress area stays visible until
		// onPostExecute or onCancelled hides it.
		progressLayout.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
    	  super.onPreExecute();
    }
}
