/*
 * Asks Hatena's XML-RPC getSimilarWord method for words related to the base keyword and appends up
 * to getMax of them to mainFrame.keywordModel. runHatenaKeywordSearch does the request and returns
 * the words, or null on failure. call turns that into a count, adds one BaseLine per word and
 * posts a status message. It returns false if an exception escapes, otherwise true.
 */
package scouter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class SearchRensouHatenaCallable implements Callable {
	private MainFrame mainFrame = null;

	private boolean endOn = false;
	public Thread yahooThread = null;

	private String baseKeyword = null;

	private static final String API_URL = "http://d.hatena.ne.jp/xmlrpc";
	private static final String API_METHOD_NAME = "hatena.getSimilarWord";
	private int getMax = 25;

	public SearchRensouHatenaCallable(MainFrame base, String baseKeyword) {
		super();
		mainFrame = base;
		this.baseKeyword = baseKeyword;
		// The spinner value is cast to Integer, so it must hold an integer.
		getMax = (Integer) mainFrame.keywordMaxSpinner.getValue();
	}

	public void stopMe() {
		endOn = true;
	}

	private ArrayList runHatenaKeywordSearch(String baseKeyword) {
		ArrayList retVector = new ArrayList();
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL(API_URL));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// null makes call() report a failure, as an XmlRpcException does.
			return null;
		}
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		Map param = new HashMap();

		// マルチワードにも対応
		final String WORD_LIST[] = baseKeyword.split(" ");
		param.put("wordlist", WORD_LIST);
		try {
			Object result = client.execute(API_METHOD_NAME,
					new Object[] { param });

			// 結果の wordlist から各要素の word を取り出す
			if (result != null && result instanceof Map) {
				// The response map's wordlist is an array of maps, each holding one related word
				// under "word".
				Object[] wordlist = (Object[]) ((Map) result)
						.get("wordlist");
				for (Object word : wordlist) {
					retVector.add(((Map) word).get("word"));
				}
			}
		} catch (XmlRpcException e) {
			e.printStackTrace();
			return null;
		}
		return retVector;
	}

	@Override
	public Object call() throws Exception {
		int keywordCount = 0;
		ArrayList keywordVector = null;
		try {
			mainFrame.setInfo("[はてな連想ワード] 取得開始" + baseKeyword);
			mainFrame.setInfo("[はてな連想ワード] 元キーワード:"
					+ baseKeyword);
			keywordVector = runHatenaKeywordSearch(baseKeyword);
			if (keywordVector != null) {
				// At most getMax words are added.
				keywordCount = Math.min(keywordVector.size(), getMax);
			} else {
				// -1 marks a failed request, which skips the loop and selects the failure message.
				keywordCount = -1;
			}

			String keyword = null;
			BaseLine tmpLine = null;
			for (int i = 0; i < keywordCount; i++) {
				keyword = (String) keywordVector.get(i);

				// 追加タイプを選択可能に
				if (mainFrame.isRensouAddTypeCheckBox.isSelected()) {
					tmpLine = new BaseLine(baseKeyword + " " + keyword,
							String.format("連想 %s: %03d", baseKeyword, i));
				} else {
					tmpLine = new BaseLine(
							keyword,
							String.format("連想 %s: %03d", baseKeyword, i)
							);
				}

				mainFrame.keywordModel.addLine(tmpLine);

			}

			if (keywordCount == 0) {
				mainFrame.setInfo("[はてな連想ワード] 存在しませんでした");
			} else if (keywordCount < 0) {
				mainFrame.setInfo("[はてな連想ワード] 取得に失敗しました");

			} else if (keywordCount > 0) {
				// endOn only changes the message here; all words are still added.
				if (endOn) {
					mainFrame.setInfo("[はてな連想ワード] 中断： "
							+ keywordCount
							+ "件");
				}else {
					mainFrame.setInfo("[はてな連想ワード] 完了："
							+ " 元キーワード：" + baseKeyword + " & はてな連想ワード"
							+ keywordCount + "件");
				}
				System.gc();
			}
		} catch (Exception ex) {
			if (MainFrame.DEBUG) {
				ex.printStackTrace();
			}
			return false;
		}
		return true;
	}

}
