/*
 * Collects Yahoo related-search words for a keyword over several depths when run through call.
 * Depth 0 queries the base keyword, and each later depth queries every word the previous depth
 * returned. Each word is added as a row to mainFrame.keywordModel as soon as it is parsed,
 * labelled with the keyword that produced it and its 1-based position. The depth count and
 * per-query result count are read once from the main frame's spinners, and stopMe sets endOn,
 * which ends the keyword and result loops at their next check.
 */
package scouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchKeywordCallable implements Callable {

  private MainFrame mainFrame = null; //メイン画面
  private volatile boolean endOn = false; //終了フラグ
  private int deepMax = 1; //サジェスト検索深度
  private int getMax = 30; //取得上限数
  public Thread yahooThread = null;
  private String baseKeyword = null;

// コンストラクタ
  public SearchKeywordCallable(MainFrame base, String baseKeyword) {
    this.mainFrame = base;
    // Spinner values are read only here, so changing them after construction does not affect this
    // run.
    this.deepMax = (Integer) mainFrame.keywordDeepSpinner.getValue();
    this.getMax = (Integer) mainFrame.keywordMaxSpinner.getValue();
    this.baseKeyword = baseKeyword;
  }

// スレッドの終了指示
  public void stopMe() {
    this.endOn = true;
  }

//yahooAPIのURLを作成 srcStr検索単語
  private URL createKeySearchYahooURL(final String srcStr, final int cnt) {
    try {
      final String encStr = URLEncoder.encode(srcStr, "UTF-8");
      // Returns null when encoding or URL building fails; the request that follows then fails
      // inside runYahooKeywordSearch's catch.
      return new URL("http://search.yahooapis.jp/AssistSearchServicePro/V1/webunitSearch?appid="
              + MainFrame.proAppID + "&query=" + encStr + "&results=" + cnt);
    } catch (Exception ex) {
      if (MainFrame.DEBUG) {
        Logger.getLogger(SearchKeywordCallable.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    return null;
  }

  private ArrayList runYahooKeywordSearch(ArrayList keywordVector, int deep) {
    String resultStr = "";

    ArrayList nextVector = new ArrayList(); //次の深さ用のvector

    //変数--
    StringBuilder sb = null;//結果格納変数
    BufferedReader br = null; // HTMLページ読取用のバッファリーダ
    URL myURL = null; // 取得対象のURL文字列
    BaseLine tmpLine = null;
    String tmpStr = null;
    String keyword = null;
    // The size is fixed before the loop, and results go into nextVector, so this depth never
    // re-queries words it found itself.
    int imax = keywordVector.size();
    int hitCount = 0;
    MyXML xmlroot;
    MyXML xmle;

    //--変数
    for (int i = 0; i < imax && (!endOn); i++) {

      try {
        keyword = (String) keywordVector.get(i);
        myURL = createKeySearchYahooURL(keyword, getMax);
        sb = MyHttpAccessAPI.startHTTPGetContentsWithAPI(myURL, "UTF-8", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
        br = new BufferedReader(new StringReader(sb.toString()));
        sb = null;//ガベージ

      } catch (Exception ex) {
        if (MainFrame.DEBUG) {
          ex.printStackTrace();
        }
      }

      // Any parsing failure is swallowed here, so that keyword adds nothing while the remaining
      // keywords are still queried.
      try {
        xmlroot = new MyXML(br);
        // The number of entries comes from the totalResultsReturned attribute of ResultSet, not
        // from counting elements, and it bounds the loop below.
        tmpStr = (xmlroot.findElement("ResultSet").attribute.find("totalResultsReturned")).trim(); //返却件数を属性から取得
        hitCount = Integer.parseInt(tmpStr);
        if (hitCount > 0) {//何か1行でもデータがあるのが前提
          for (int h = 0; h < hitCount && (!endOn); h++) {
            xmle = null;
            // タグ名がここで指定したものである項目を取得
            xmle = xmlroot.getElement(h).findElement("Result");
            if (xmle != null) {
              resultStr = xmle.getValue();
              if (resultStr != null && !resultStr.isEmpty()) {
                nextVector.add(resultStr);
                // The label joins the queried keyword and a three-digit position: keyword "abc", h
                // 0 gives "abc:001".
                tmpLine = new BaseLine(resultStr, String.format("%s:%03d", keyword, (h + 1)));
                mainFrame.keywordModel.addLine(tmpLine);
              }
            }
          }//for
        }//if
      } catch (Exception e) {
      } finally {
        if (br != null) {
          try {
            br.close();
            br = null;
            xmlroot = null;
          } catch (IOException ioe) {
            if (MainFrame.DEBUG) {
              ioe.printStackTrace();
            }
          }
        }
        xmle = null;
        xmlroot = null;
      }

      System.gc();

    }
    // Words are returned in the order found, without removing repeats, and become the next depth's
    // keyword list.
    return nextVector;
  }

// yahoo関連検索ワードの取得実行
  @Override
  public Object call() throws Exception {
    int yahooCount = 0;
    ArrayList keywordVector = new ArrayList(); //次の深さ用のvector

    try {

      this.mainFrame.setInfo("[関連検索ワード] 取得開始" + baseKeyword);
      //------------------------------
      this.mainFrame.setInfo("[関連検索ワード] 元キーワード:" + baseKeyword);
      keywordVector.add(baseKeyword);

      //マルチ検索深度ループ
      for (int deep = 0; deep < deepMax; deep++) {
        //yahooを起動
        keywordVector = runYahooKeywordSearch(keywordVector, deep);
        // keywordVector is replaced at each depth, so the count sums the results of each level.
        yahooCount += keywordVector.size();
      }//deep

      // The message is chosen from the total over all depths: zero means nothing was found, and a
      // positive count is reported as interrupted or complete according to endOn.
      if (yahooCount == 0) {
        this.mainFrame.setInfo("[関連検索ワード] 存在しませんでした");
      } else if (yahooCount < 0) {
        this.mainFrame.setInfo("[関連検索ワード] 取得に失敗しました");
      } else if (yahooCount > 0) {
        if (endOn) {
          this.mainFrame.setInfo("[関連検索ワード] 中断： " + yahooCount + "件");
        } else {
          this.mainFrame.setInfo("[関連検索ワード] 完了： 元キーワード：" + baseKeyword + " & 関連検索ワード" + yahooCount + "件");
        }

        System.gc();
      }
    } catch (Exception ex) {
      if (MainFrame.DEBUG) {
        ex.printStackTrace();
      }
      // The Callable's result is a Boolean: false when the depth loop threw, true otherwise.
      return false;
    }
    return true;
  }
}
