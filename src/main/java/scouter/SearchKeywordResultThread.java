/*
 * Fetches search results for one keyword and turns each one into a ranked row of the panel's
 * result model. It reads either the Yahoo web search API's XML or the normal results page,
 * depending on MainFrame.isYahooWebWithProID. A result can also start a backlink search thread:
 * this needs the backlink checkbox and panel flag set, a positive backlink count and a rank within
 * getBLFromRankMax. Those threads are stocked in searchBLThreadArray, which stopMe,
 * getLiveThreadCount, addResultLine and the end of run share under the object's lock. run
 * auto-saves a CSV when a directory is set, then joins each stocked thread and sets the list to
 * null; the loops poll endOn to stop early.
 */
package scouter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 入力したキーワードの検索順位を取得する
 *
 */
public class SearchKeywordResultThread extends Thread {
	private MainFrame mainFrame = null;

	/**
	 * Set by stopMe from another thread and read by the search loops without a lock, so it must
	 * stay volatile for the loops to see the change.
	 */
	private volatile boolean endOn = false;
	/**
	 * These defaults only survive when a property fails to parse. The property defaults ("25" and
	 * "10") apply when no value is configured.
	 */
	private int keywordSearchRankMax = 10;
	private int getBLFromRankMax = 10;
	private String baseKeyword = null;

	private SearchResultPanel searchResultPanel = null;
	private KeywordRankResultPanel keywordRankResultPanel = null;
	private CommonResultModel keywordResultModel;
	public static final String yahooAPILimitMessage = "limit exceeded";
	private String logTag = ""; 

	// 取得したSearchBackLinkThreadをストックする
	private ArrayList searchBLThreadArray = new ArrayList();

	private File autoSaveDir = null;
	
	/**
	 * 
	 * @param mainFrame
	 * @param baseKeyword
	 * @param keywordRankResultPanel
	 */
	public SearchKeywordResultThread(MainFrame mainFrame, String baseKeyword, KeywordRankResultPanel keywordRankResultPanel) {
		this.mainFrame = mainFrame;
		this.keywordRankResultPanel = keywordRankResultPanel;
		searchResultPanel = keywordRankResultPanel.getSearchResultPanel();
		keywordResultModel = keywordRankResultPanel.getKeywordResultModel();
		this.logTag = "[キーワード解析]";

		this.baseKeyword = baseKeyword;

		String tmpStr = null;
		tmpStr = MyUtil.myGetProperty(MainFrame.toolProperties,
				"KEYWORD_RANK_MAX", "25");
		// A value that is not a number is ignored, so "abc" leaves keywordSearchRankMax at 10, not
		// at the property default 25.
		if (tmpStr != null) {
			try {
				keywordSearchRankMax = Integer.parseInt(tmpStr);
			} catch (NumberFormatException e) {
			}
		}

		tmpStr = MyUtil.myGetProperty(MainFrame.toolProperties,
				"GET_FROM_RANK_MAX", "10");
		if (tmpStr != null) {
			try {
				getBLFromRankMax = Integer.parseInt(tmpStr);
			} catch (NumberFormatException e) {
			}
		}
		autoSaveDir = searchResultPanel.getAutoSaveDir();
	}

	public KeywordRankResultPanel getKeywordRankResultPanel() {
		return keywordRankResultPanel;
	}
	
	public SearchResultPanel getSearchResultPanel() {
		return searchResultPanel;
	}

	/**
	 * Stops and forgets every stocked backlink thread. Once run has set the list to null, only
	 * endOn is set.
	 */
	public synchronized void stopMe() {
		endOn = true;
		if (searchBLThreadArray != null) {
			int jmax = searchBLThreadArray.size();
			SearchBackLinkThread waitThread = null;
			for (int j = 0; j < jmax; j++) {
				waitThread = (SearchBackLinkThread) searchBLThreadArray.get(j);
				waitThread.stopMe();
			}
			searchBLThreadArray.clear();

		}
	}

	/**
	 * Counts the stocked threads that are still alive, and gives 0 after run has joined them and
	 * dropped the list.
	 */
	public synchronized int getLiveThreadCount() {
		if (searchBLThreadArray == null) {
			// run has ended, after joining every backlink thread
			return 0;
		}
		int jmax = searchBLThreadArray.size();
		int count = 0;
		SearchBackLinkThread waitThread = null;
		for (int j = 0; j < jmax; j++) {
			waitThread = (SearchBackLinkThread) searchBLThreadArray.get(j);
			if (waitThread != null && waitThread.isAlive()){
				count++;
			}

		}
		return count;
	}

	/**
	 * Requests one page of API results, where offset is the 1-based start and count the number of
	 * results. Returns the reply, or null when the URL encoding or request throws.
	 */
	private StringBuilder getKeywordSearchResultYahooAPI(String srcStr,
			int offset, int count) {
		StringBuilder sb = null;
		URL myURL = null;
		try {
			String encStr = URLEncoder.encode(srcStr, "UTF-8");

			myURL = new URL(
					"http://search.yahooapis.jp/WebSearchServicePro/V1/webSearch?appid="
							+ MainFrame.proAppID + "&query=" + encStr
							+ "&start=" + offset
							+ "&results=" + count + "&adult_ok=1"
					);

			// Up to three attempts; a reply of 10 characters or fewer counts as empty and is
			// retried, and the last reply is returned even if still short.
			for (int i = 0; i < 3; i++) {
				sb = MyHttpAccessAPI.startHTTPGetContentsWithAPI(myURL,
						"UTF-8",
						"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");

				if (sb != null && sb.length() > 10) {
					break;
				}
				if (MainFrame.DEBUG) {
					System.out.println(sb);
				}
			}
		} catch (IOException ex) {
			if (MainFrame.DEBUG)
				ex.printStackTrace();
			mainFrame
					.setInfo("Yahoo API取得失敗（連続リクエスト制限のう可能性がありますしばらくしてからやり直してください）");

		} finally {
			myURL = null;
			System.gc();
		}
		return sb;
	}

	private StringBuilder getKeywordSearchResultYahooNormal(String srcStr,
			int offset, int count) {
		StringBuilder sb = null;
		URL myURL = null;

		try {
			myURL = new URL(MainFrame.createUserSearchYahooString(srcStr,
					offset, count));
			// Same retry rule as the API request, but it stops retrying once endOn is set. Each
			// attempt picks a user agent from MainSearchThread.roopCount plus the attempt number.
			for (int i = 0; (i < 3 && !endOn); i++) {
				String ua = MyUtil.getUARand(MainSearchThread.roopCount+i);
				sb = MyHttpAccess.startHTTPYahoo(myURL,
						"UTF-8",
						ua);
				if (sb != null && sb.length() > 10) {
					break;
				}
				if (MainFrame.DEBUG) {
					System.out.println(sb);
				}
			}
		} catch (IOException ex) {
			if (MainFrame.DEBUG)
				ex.printStackTrace();
			mainFrame
					.setInfo("Yahoo 検索結果取得失敗（連続リクエスト制限のう可能性があります。しばらくしてからやり直してください）");

		} finally {
			myURL = null;
			System.gc();
		}
		return sb;
	}

	/**
	 * Yahoo APIを使って、検索結果からデータを取得する
	 */
	private void yahooAPIKeywordSearch(String srcStr) {

		BufferedReader br = null;
		StringBuilder sb = null;

		MyXML xmlroot = null;
		MyXML resultNode = null;
		MyXML xmle = null;

		int pMax = 0;
		int lastCount = 100;
		// Splits the wanted rank count into pages of at most 100. For 250: 250/100 gives 2, the
		// remainder 50 adds a third page, and the pages ask for 100, 100 and 50. For exactly 200,
		// lastCount stays 100.
		pMax = keywordSearchRankMax / 100;
		if (keywordSearchRankMax % 100 != 0) {
			pMax++;
			lastCount = keywordSearchRankMax % 100;
		}

		int getCount = 20;
		int getStart = 1;
		int rank = 0;
		int tagCount = 0;

		for (int p = 0; p < pMax; p++) {
			try {
				if (p == pMax - 1) {
					getCount = lastCount;
				} else {
					getCount = 100;
				}
				sb = this.getKeywordSearchResultYahooAPI(srcStr, getStart,
						getCount);
				// A failed fetch ends the whole search, not just this page.
				if (sb == null) {
					return;
				}
				br = new BufferedReader(new StringReader(sb.toString()));
				// まずクリアする
				sb = null;
				xmlroot = new MyXML(br);
				resultNode = null;
				String siteURL = null;
				String xmlTitle = null;
				tagCount = xmlroot.size();
				// A Message element whose value equals the limit text aborts the search with a
				// notice.
				xmle = xmlroot.findElement("Message");
				if (xmle != null) {
					String msg = xmle.getValue();
					if (msg != null && msg.equals(yahooAPILimitMessage)) {
						mainFrame.setInfo("[API制限]YahooAPI リクエスト数オーバー しばらくしてからツールを動かしてください");
						return;
					}
				}
				if (tagCount > 0) {
					for (int i = 0; i < tagCount; i++) {
						if (endOn)
							break;
						try {

							// rank is counted for every top-level element, Result or not, and
							// continues across pages because it is declared outside the page loop.
							rank++;
							if (xmlroot.getElement(i).getTag().equals("Result")) {
								resultNode = xmlroot.getElement(i);
								xmlTitle = resultNode.findElement("Title")
										.getValue();
								siteURL = resultNode.findElement("Url")
										.getValue();

								addResultLine(xmlTitle,siteURL, rank);
							}

						} catch (Exception ex) {
							if (MainFrame.DEBUG)
								ex.printStackTrace();
						}
					}
				}
			} catch (Exception ex) {
				// An exception whose text contains HTTP response code 999 is treated as the
				// request limit and ends the search.
				if (ex.toString().indexOf("Server returned HTTP response code: 999") != -1) {
					mainFrame
							.setInfo("[API制限]YahooAPI リクエスト数オーバー しばらくしてからツールを動かしてください");
					return;
				}
				if (MainFrame.DEBUG)
					ex.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
						br = null;
					} catch (IOException ioe) {
						if (MainFrame.DEBUG)
							ioe.printStackTrace();
					}
				}

				sb = null;
				xmlroot = null;
				// The API's start is 1-based. For example, start 1 with count 100 makes the next
				// start 101.
				getStart = getStart + getCount;
			}
		}

		System.gc();

	}

	/**
	 * Pages through the normal results page, where p is the number of results added so far and
	 * also the next start offset. roopCount caps the number of page requests at 100, so pages that
	 * add nothing cannot loop forever.
	 */
	private void yahooNormalKeywordSearch(String srcStr) {
		BufferedReader br = null;
		StringBuilder sb = null;

		int getCount = 10;
		int getStart = 0;
		int rank = 0;

		String title = "";
		String url = "";
		int roopCount = 0;
		int p=0;

		ArrayList registedArray = new ArrayList();
		while (p< keywordSearchRankMax) {
			roopCount++;
			if (endOn || roopCount > 100)
				break;
			getStart = p;
			sb = this.getKeywordSearchResultYahooNormal(srcStr, getStart,
					getCount);
			if(sb == null)return;
			try {
				// All line separators are removed, then one is put back before each result div.
				// This way every result starts its own line for readLine.
				String pageStr = sb.toString().replaceAll(retStr, "").replaceAll(
						divWStr, retStr + divWStr);
				pageStr = pageStr.replaceAll(
						divWikiStr, retStr + divWikiStr);
				// <em>タグは除去
				pageStr = pageStr.replaceAll(emStartStr,"").replaceAll(emEndStr,"");
				// 検索結果部分より前を除去
				int idx = pageStr.indexOf(DIV_WS2M);
				if(idx != -1){
					pageStr = pageStr.substring(idx);
				}

				br = new BufferedReader(new StringReader(pageStr));
				int urlStartIdx = 0;
				int urlEndIdx = 0;

				String str = null;
				while ((str = br.readLine()) != null) {
					if (endOn)
						break;
					try {
						if (str.startsWith(divWStr) || str.startsWith(divWikiStr)) {
							str = str.substring(str.indexOf("<a"), str
									.indexOf("</a>"));
							if (str.indexOf(B_TAG) != -1) {
								str = str.replaceAll(B_TAG, "");
								str = str.replaceAll(B_TAG_E, "");
							}

							urlStartIdx = str.indexOf(hrefStr)+hrefStr.length();
							urlEndIdx = str.indexOf("\"", urlStartIdx);
							url = str.substring(urlStartIdx, urlEndIdx);
							// Links to the listing redirect host and URLs already seen on earlier
							// pages are skipped without taking a rank.
							if (url.indexOf(RD_YAHOO_URL) != -1 || registedArray.contains(url))
								continue;

							registedArray.add(url);
							rank++;
							urlStartIdx = str.indexOf(">", urlStartIdx) + 1;

							title = str.substring(urlStartIdx);

							// Stops adding once the wanted count is reached, though the rest of
							// the page is still read.
							if(p>= keywordSearchRankMax)break;
							addResultLine(title, url, rank);
							p++;
						}
					} catch (Exception ex) {
					}
					// Waits 500 ms after every line read, not only after result lines.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			} catch (IOException e) {
			} finally {
				try {
					if (br != null) {
						br.close();
						br = null;
					}
				} catch (IOException e) {
				}
				sb = null;
			}
		}

		System.gc();

	}

	/**
	 * ページ内の件数表示から件数を取得する
	 *
	 * @param strBuilder
	 * @return 取得できなかったときは-1
	 */
	private static int getLastBackLink(StringBuilder strBuilder) {
		// Reads the result count from the page's count text and returns -1 when the title contains
		// the "cannot display" phrase or the count can't be parsed.
		String contentsStr = "";
		int ret = -1;

		int title_start = strBuilder.indexOf("<title>");
		if (title_start == -1) {
			title_start = strBuilder.indexOf("<TITLE>");
		}
		int title_end = 0;
		String titleStr = "";
		if (title_start != -1) {
			title_end = strBuilder.indexOf("</title>");
			if (title_end == -1) {
				title_end = strBuilder.indexOf("</TITLE>");
			}
			if (title_end != -1) {
				titleStr = strBuilder.substring(title_start, title_end);
			}
		}
		// 「現在表示できません」を含むときは-1を返す
		if (titleStr.indexOf("現在表示できません") != -1) {
			return ret;
		}

		String key1 = "<span class=\"bo\">";

		int lineStartIdx = strBuilder.indexOf(key1);
		int lineEndIdx = strBuilder
				.indexOf("</span>件目 / 約", lineStartIdx);

		// Both markers must be found, the first after position 0. The text between them starts
		// with digits and one separator character, which are skipped. For lineStr "1-1,234", "1"
		// and "-" are skipped and 1234 is returned.
		if (lineStartIdx > 0 && lineEndIdx > 0) {
			String lineStr = strBuilder.substring(lineStartIdx + key1.length(),
					lineEndIdx);
			int imax = lineStr.length();
			int i = 0;
			while (i < imax && Character.isDigit(lineStr.charAt(i))) {
				i++;
			}
			int countStartIdx = i + 1;
			contentsStr = lineStr.substring(countStartIdx);
			try {
				ret = Integer.parseInt(contentsStr.replace(",", ""));
			} catch (NumberFormatException e) {
			}
		}

		return ret;
	}

	

	/**
	 * Builds a result row and adds it to the model, possibly starting a backlink thread for it.
	 * When getResultLine returns null, nothing else is done, not even draining the wait list.
	 */
	private void addResultLine(String siteTitle, String siteURL, int rank) {
		CommonResultLine commonResultLine = MainFrame.getResultLine(baseKeyword, siteURL, siteTitle, rank, 0);
		if(commonResultLine == null){
			return;
		}
		int blCount = commonResultLine.getBl();

		// 自動キーワードの待ちリストがあれば、ここで追加する
		if (MainFrame.addWaitKeyword != null && !MainFrame.addWaitKeyword.isEmpty()) {
			String keyword = "";
			int imax = MainFrame.addWaitKeyword.size();
			for (int i = 0; i < imax; i++) {
				keyword = (String) MainFrame.addWaitKeyword.get(i);
				if(mainFrame.isAutoAddTypeFukugou()){
					keyword = String.format("%s %s",baseKeyword,keyword);
				}
				mainFrame.addAutoKeyword(keyword);
			}
		}
		MainFrame.addWaitKeyword.clear();

		// The row's own backlink count is reused as the number of backlinks to fetch.
		if (mainFrame.isGetPureBLCheckBox.isSelected() 
				&& blCount > 0 && MainFrame.isGetBLPanel
				&& rank <= getBLFromRankMax) {
			// BL数を流用する
			int getBLCount = blCount;

			BackLinkResultPanel backLinkResultPanel = new BackLinkResultPanel(
					mainFrame, searchResultPanel, siteURL, rank, getBLCount,
					false, "external");
			searchResultPanel.addBackLinkResultPanel(backLinkResultPanel);
			// Locked so that stopMe and getLiveThreadCount never see the list while it changes.
			synchronized (this) {
				searchBLThreadArray.add(backLinkResultPanel
						.startSearchBackLinkThread(false, "external"));
			}

		}
		// The row is added after any backlink thread for it has been started.
		this.getKeywordResultModel().addLine(commonResultLine);
		System.gc();

	}

	@Override
	public void run() {
		searchResultPanel.setTabIcon(true);
		this.keywordRankResultPanel.setMenuIcon(true);
		
		keywordRankResultPanel.setTabIcon(true);
		this.mainFrame.setInfo(logTag + " 開始: " + this.getBaseKeyword());

		// Exactly one search path runs, chosen by whether the API mode is on.
		if (MainFrame.isYahooWebWithProID) {
			yahooAPIKeywordSearch(this.getBaseKeyword());
		} else {
			yahooNormalKeywordSearch(this.getBaseKeyword());
		}

		// 自動保存
		try {
			if (autoSaveDir != null) {
				try {
					// Auto-save failures are ignored, so the run still goes on to join the
					// backlink threads.
					mainFrame.saveResultCSV(autoSaveDir, baseKeyword, keywordResultModel, "[AUTO SAVE]", "Windows-31J", " ", true);
				} catch (Exception ex) {
				}

			}

		} catch (Exception ex) {
			if (MainFrame.DEBUG)
				ex.printStackTrace();
		}

		if (searchBLThreadArray != null) {

			int jmax = searchBLThreadArray.size();
			SearchBackLinkThread balThread = null;

			// Waits for each backlink thread, so the completion message only appears after all of
			// them have ended.
			for (int j = 0; j < jmax; j++) {
				try {
					balThread = (SearchBackLinkThread) searchBLThreadArray
							.get(j);
					try {
						balThread.join();
						balThread = null;
					} catch (InterruptedException ex) {
						if (MainFrame.DEBUG)
							ex.printStackTrace();
					}
				} catch (Exception ex) {
				}

			}

			// Nulling the list under the lock tells stopMe and getLiveThreadCount that the run is
			// over.
			synchronized (this) {
				searchBLThreadArray.clear();
				searchBLThreadArray = null;
			}
		}

		if (!endOn)
			this.mainFrame
					.setInfo(logTag + " 完了: " + this.getBaseKeyword());
		else
			this.mainFrame
					.setInfo(logTag + " 中断：" + this.getBaseKeyword());
		keywordRankResultPanel.setMenuIcon(false);
		keywordRankResultPanel.setTabIcon(false);
		searchResultPanel.setTabIcon(false);

	}

	/**
	 * @return baseKeyword を戻します。
	 */
	public String getBaseKeyword() {
		return baseKeyword;
	}

	/**
	 * @return keywordResultModel を戻します。
	 */
	public CommonResultModel getKeywordResultModel() {
		return keywordResultModel;
	}
	
	/**
	 * Markers used by the page scraper. replaceAll reads them as regular expressions, which they
	 * match literally.
	 */
	public static final String hrefStr = "href=\"";
	public static final String divWStr = "<div class=\"w\">";
	public static final String divWikiStr = "<div class=\"cmm WS2am cf\">";
	public static final String retStr = System.getProperty("line.separator");
	public static final String emStartStr = "<em>";
	public static final String emEndStr = "</em>";
	public static final String RD_YAHOO_URL = "rd.listing.yahoo.co.jp";
	public static final String DIV_WS2M = "<div id=\"WS2m\">";
	public static final String B_S_TAG = "<b>";
	public static final String B_E_TAG = "</b>";
	
	public static final String B_TAG = "<b>";
	public static final String B_TAG_E = "</b>";

}
