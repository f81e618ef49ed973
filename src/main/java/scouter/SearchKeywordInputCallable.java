/*
 * Each depth's suggestions are appended to mainFrame.keywordModel as they are parsed and become
 * the next depth's keyword list, and call runs as many depths as the main frame's depth spinner
 * gave. Google's reply is split after every '>' into lines. Yahoo's reply has its square brackets
 * stripped and each line is split at commas. In both, the text between the first and last double
 * quote is the suggestion. The stop flag set by stopMe is tested only at the start of each
 * keyword, so a keyword's two requests always finish once begun.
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

/**
 * Collects autocomplete suggestions for a keyword from Google and Yahoo. As in the related-word
 * search, each depth queries the suggestions that the previous depth found.
 */
public class SearchKeywordInputCallable implements Callable {

  private MainFrame mainFrame = null; //メイン画面
  private volatile boolean endOn = false; //終了フラグ
  private int deepMax = 1; //サジェスト検索深度
  private int getMax = 30; //取得上限数
  public Thread yahooThread = null;
  private String baseKeyword = null;
  /**
   * An instance field, so repeats are filtered across depths and both sources, and a second call
   * on the same object also skips words found by the first.
   */
  private ArrayList foundVector = new ArrayList(); //取得済みの予測ワード
  /**
   * A Google line is parsed only if it contains both this text and "data".
   */
  public static final String SUG_STR = "suggestion";

// コンストラクタ
  public SearchKeywordInputCallable(MainFrame base, String baseKeyword) {
    this.mainFrame = base;
    this.deepMax = (Integer) mainFrame.keywordDeepSpinner.getValue();
    this.getMax = (Integer) mainFrame.keywordMaxSpinner.getValue();
    this.baseKeyword = baseKeyword;
  }

// スレッドの終了指示
  public void stopMe() {
    this.endOn = true;
  }

  private URL createGoogleInputCompleteURL(final String srcStr) {
    try {
      final String encStr = URLEncoder.encode(srcStr, "UTF-8");
      return new URL("http://google.com/complete/search?output=toolbar&hl=ja&q=" + encStr);
    } catch (Exception ex) {
      if (MainFrame.DEBUG) {
        Logger.getLogger(SearchKeywordInputCallable.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    return null;
  }

  private URL createYahooInputCompleteURL(final String srcStr) {
    try {
      final String encStr = URLEncoder.encode(srcStr, "UTF-8");
      return new URL("http://asprov.search.yahoo.co.jp/AssistSearchService/V2/webassistSearch?p=" + encStr);
    } catch (Exception ex) {
      if (MainFrame.DEBUG) {
        Logger.getLogger(SearchKeywordInputCallable.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    return null;
  }

  /**
   * Queries both sources for every keyword until stopped. A suggestion equal to the keyword or
   * already collected in this run is skipped, and each keyword adds at most getMax suggestions.
   */
  private ArrayList runInputSearch(ArrayList keywordVector, int deep) {
    String resultStr = "";

    ArrayList nextVector = new ArrayList(); //次の深さ用のvector

    //変数--
    StringBuilder sb = null;//結果格納変数
    BufferedReader br = null; // HTMLページ読取用のバッファリーダ
    URL myURL = null; // 取得対象のURL文字列
    BaseLine tmpLine = null;
    String keyword = null;
    int imax = keywordVector.size();

    //--変数
    for (int i = 0; i < imax && (!endOn); i++) {
      keyword = (String) keywordVector.get(i);

      try {
        myURL = createGoogleInputCompleteURL(keyword);
        sb = MyHttpAccessAPI.startHTTPGetContentsWithAPI(myURL, "UTF-8", "Mozilla/4.0 (compatible; GoogleToolbar 7.4.3607.2246; Windows 6.2; MSIE 9.10.9200.16453)");
        // タグ単位で行に分割して読み取る
        br = new BufferedReader(new StringReader(sb.toString().replaceAll(">", ">\\\n")));
        sb = null;//ガベージ

      } catch (Exception ex) {
        if (MainFrame.DEBUG) {
          ex.printStackTrace();
        }
      }

      // h is shared by both sources for the same keyword: if Google adds 3, Yahoo's labels start
      // at 004 and Yahoo can add only getMax minus 3 more.
      int h = 0;
      try {
        String str;

        while ((str = br.readLine()) != null) {
          try {
            if (str.indexOf(SUG_STR) != -1 && str.indexOf("data") != -1) {
              // Takes the text between the first and last double quote: the line suggestion
              // data="abc def" yields abc def.
              resultStr = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));
              if (resultStr != null && !resultStr.isEmpty() && (!resultStr.equals(keyword)) && (!foundVector.contains(resultStr)) && h < getMax) {
                nextVector.add(resultStr);
                foundVector.add(resultStr);
                tmpLine = new BaseLine(resultStr, String.format("%s:%03d 予測", keyword, (h + 1)));
                mainFrame.keywordModel.addLine(tmpLine);
                h++;
              }
            }
          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
      } finally {
        if (br != null) {
          try {
            br.close();
            br = null;
          } catch (IOException ioe) {
            if (MainFrame.DEBUG) {
              ioe.printStackTrace();
            }
          }
        }
      }

      try {
        myURL = createYahooInputCompleteURL(keyword);
        sb = MyHttpAccessAPI.startHTTPGetContentsWithAPI(myURL, "UTF-8", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
        // 角括弧を除去してカンマ区切りで読み取る
        br = new BufferedReader(new StringReader(sb.toString().replaceAll("\\[", "").replaceAll("\\]", "")));
        sb = null;//ガベージ

      } catch (Exception ex) {
        if (MainFrame.DEBUG) {
          ex.printStackTrace();
        }
      }

      try {
        String str;
        while ((str = br.readLine()) != null) {
          try {
            String[] strs = str.split(",");
            for (int s = 0; s < strs.length; s++) {
              if (strs[s].indexOf("\"") != -1) {
                // A piece holding a single quote makes substring throw; the catch below then drops
                // the rest of that line.
                resultStr = strs[s].substring(strs[s].indexOf("\"") + 1, strs[s].lastIndexOf("\""));
                if (resultStr != null && !resultStr.isEmpty() && (!resultStr.equals(keyword)) && (!foundVector.contains(resultStr)) && h < getMax) {
                  nextVector.add(resultStr);
                  foundVector.add(resultStr);
                  tmpLine = new BaseLine(resultStr, String.format("%s:%03d 予測", keyword, (h + 1)));
                  mainFrame.keywordModel.addLine(tmpLine);
                  h++;
                }
              }
            }

          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
      } finally {
        if (br != null) {
          try {
            br.close();
            br = null;
          } catch (IOException ioe) {
            if (MainFrame.DEBUG) {
              ioe.printStackTrace();
            }
          }
        }
      }
      System.gc();
    }
    return nextVector;
  }

// 予測ワードの取得実行

  @Override
  public Object call() throws Exception {
    int findCount = 0;
    ArrayList keywordVector = new ArrayList(); //次の深さ用のvector

    try {

      this.mainFrame.setInfo("[予測ワード] 取得開始" + baseKeyword);
      //------------------------------
      mainFrame.setInfo("[予測ワード] 元キーワード:" + baseKeyword);
      keywordVector.add(baseKeyword);

      //ループ
      for (int deep = 0; deep < deepMax; deep++) {
        // Each depth queries only the previous depth's new suggestions, and findCount sums the new
        // suggestions of every depth.
        keywordVector = runInputSearch(keywordVector, deep);
        findCount += keywordVector.size();
      }//deep

      if (findCount == 0) {
        this.mainFrame.setInfo("[予測ワード] 存在しませんでした");
      } else if (findCount < 0) {
        this.mainFrame.setInfo("[予測ワード] 取得に失敗しました");
      } else if (findCount > 0) {
        if (endOn) {
          this.mainFrame.setInfo("[予測ワード] 中断： " + findCount + "件");
        } else {
          this.mainFrame.setInfo("[予測ワード] 完了： 元キーワード：" + baseKeyword + " & 予測ワード" + findCount + "件");
        }

        System.gc();
      }
    } catch (Exception ex) {
      if (MainFrame.DEBUG) {
        ex.printStackTrace();
      }
      // Returns Boolean false when the depth loop threw, and true at the end otherwise, whether or
      // not it was stopped.
      return false;
    }
    return true;
  }
}
