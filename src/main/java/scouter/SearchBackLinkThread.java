/*
 * Runs one backlink lookup for a single URL on its own thread and fills the result panel's model
 * with it. run asks MainFrame.myPrineTecUtil for page-to-page link metrics: external links,
 * internal links or both, as fillter selects. It appends each returned URL through addResultLine
 * to the model shared with BackLinkResultPanel. The volatile endOn flag is polled between steps;
 * it is raised by stopMe, by stopSingle or, outside single-run mode, by MainSearchThread.endOn,
 * and rows already added stay in the model. The panel icons are switched on at the start and off
 * at the end, and a CSV is saved when an auto-save folder was given. getSiteFromYahooAPI pages
 * Yahoo search results into the same model.
 */
package scouter;

import com.prinetec.api.response.LinksResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

public class SearchBackLinkThread extends Thread {

  private MainFrame mainFrame = null; //メイン画面
  private volatile boolean endOn = false; //終了フラグ
  private String blUrl = null; //親サイトURL
  /**
   * Taken from the panel in the constructor, so each row added here goes straight into the model
   * the panel displays.
   */
  private CommonResultModel backLinkResultModel;
  private BackLinkResultPanel backLinkResultPanel;
  private CommonResultModel keywordResultModel; // 結果格納用データモデル
  //定数--
  public static final String yahooAPILimitMessage = "limit exceeded"; //yahooAPIの24時間のアクセス制限メッセージ
  //--定数
  private String logTag = ""; //ログ表示用の表示
  /**
   * Read from the panel's getBLMax; it is the result count passed to the metrics request and the
   * upper bound of the paging in getSiteFromYahooAPI.
   */
  private int searchBLMax = 0; //検索上限数
  private String searchKeyword = ""; //親キーワード
  private int searchRank = 0;//キーワード検索の順位
  /**
   * Null means no CSV is written at the end of run.
   */
  private File autoSaveDir = null; // 自動保存の場合該当フォルダ情報が入る
  /**
   * When true, stopMe and MainSearchThread.endOn are ignored and only stopSingle ends the run.
   */
  private boolean isSingleRunMode;
  /**
   * Prefixed to every URL taken from LinksResponse.getUu before it is stored.
   */
  private final String tmpHttpStr = "http://";
  /**
   * Tested by substring in run, so a value containing both "external" and "internal" runs both
   * passes, external first.
   */
  private String fillter = "external";

//コンストラクタ
  public SearchBackLinkThread(MainFrame base, String searchKeyword, String blURL, int searchRank, BackLinkResultPanel backLinkResultPanel, File autoSaveDir, boolean singleRunMode, String fillter) {
    this.mainFrame = base;
    this.backLinkResultPanel = backLinkResultPanel;
    this.backLinkResultModel = backLinkResultPanel.getBackLinkResultModel();
    this.logTag = "[バックリンク解析]";
    this.searchBLMax = backLinkResultPanel.getBLMax;
    this.blUrl = blURL;
    this.searchKeyword = searchKeyword;
    this.searchRank = searchRank;
    this.autoSaveDir = autoSaveDir;
    this.isSingleRunMode = singleRunMode;
    this.fillter = fillter;
  }

// スレッドの終了指示(基本トータルで実行のみ)
  public void stopMe() {
    // In single-run mode this is a no-op, so a batch-wide stop does not cut short a lookup the
    // user started on its own.
    if(isSingleRunMode == false) {
      this.endOn = true;
    }
  }

//単発用終了
  public void stopSingle() {
    this.endOn = true;
  }

  public boolean isIsSingleRunMode() {
    return isSingleRunMode;
  }

// YahooAPIの検索結果からバックリンクを取得し結果に追加
  private int getSiteFromYahooAPI(String searchQuery) {

    // --変数--------------
    BufferedReader br = null; // HTMLページ読取用のバッファリーダ
    URL myURL = null; // 取得対象のURL文字列
    int ret = -1; // 戻り値用の変数
    StringBuilder sb = null;
    boolean isRoop = true;
    int rank = 1;
    MyXML xmlroot;
    MyXML xmle;

    // Results are requested in blocks of 20: with searchBLMax 50, requests start at 1, 21 and 41,
    // and paging ends once start passes 50.
    int getOffset = 20; //まとめて取得する数
    int start = 1;
    // --変数--------------

    //スタート（startは内側のループで進める）
    while ((start < searchBLMax) && isRoop && !endOn) {
      //メインが停止したら同時に停止
      if (isSingleRunMode == false && MainSearchThread.endOn) {
        // Copying the global stop into endOn makes both loop conditions end the paging.
        this.endOn = true;
      }
      try {

        myURL = MainFrame.createWebSearchYahooAPIURL(searchQuery, start, getOffset);
        try {
          // Waits the configured interval before every request; an interrupt only shortens the
          // wait and paging goes on.
          Thread.sleep(MainFrame.yahooAPIWaitCount);
        } catch (InterruptedException ie) {
        }
        sb = MyHttpAccessAPI.startHTTPGetContentsWithAPI(myURL, "UTF-8", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");

        // An empty response ends paging at once with -1.
        if (sb.length() == 0) {
          return -1;
        } else {
          br = new BufferedReader(new StringReader(sb.toString()));
          sb = null;
          xmlroot = new MyXML(br);
          // The API reports its 24-hour quota in a Message element; seeing the limit text shows a
          // notice and ends paging with -1.
          xmle = xmlroot.findElement("Message");
          if (xmle != null) {
            String msg = xmle.getValue();
            if (msg != null && msg.equals(SearchBackLinkThread.yahooAPILimitMessage)) {
              if (mainFrame != null) {
                mainFrame.setInfo("[API制限]YahooAPI 24H間の最大リクエスト数オーバー しばらくしてからツールを動かしてください");
              }
              return ret;
            }
          }

          //検索を回す
          while (isRoop && !endOn) {
            //メインが停止したら同時に停止
            if (isSingleRunMode == false && MainSearchThread.endOn) {
              this.endOn = true;
            }
            try {
              // Each handled Result is removed below, so this lookup always returns the next
              // unread Result, or null when the block is used up.
              xmle = xmlroot.findElement("Result");
              if (xmle == null) {
                break;
              }
              String blTitle = xmle.findElement("Title").getValue();
              String l_blUrl = xmle.findElement("Url").getValue();
              xmlroot.removeElement(xmle);
              addResultLine(blTitle, l_blUrl, rank, false);
            } catch (Exception e) {
            }
            // start and rank advance even when a row failed to parse, so a bad entry still uses up
            // one position of the searchBLMax budget.
            start++;
            rank++;
            if (start > searchBLMax) {
              isRoop = false;
            }
          } //while 順位

        }
      } catch (Exception ex) {
        if (MainFrame.DEBUG) {
          ex.printStackTrace();
        }
        ret = -1;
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
        xmle = null;
        xmlroot = null;
        System.gc();
      }
    }// while
    return ret;

  }

  /**
   * The first column is the kind prefix plus blUrl: with isInternal true and blUrl "site", it
   * reads "internal:site". run passes null as the title.
   */
  private void addResultLine(String siteTitle, String siteURL, int rank, boolean isInternal) {

    CommonResultLine commonResultLine;
    String headStr = "external:";
    if (isInternal) {
      headStr = "internal:";
    }
    commonResultLine = MainFrame.getResultLine(headStr + blUrl, siteURL, siteTitle, rank, 1);

    backLinkResultModel.addLine(commonResultLine);


  }

  @Override
  public void run() {
    try {

      if (mainFrame != null) {
        mainFrame.setInfo(logTag + " 開始: " + blUrl);
      }
      backLinkResultPanel.setMenuIcon(true);
      backLinkResultPanel.setTabIcon(true);
      LinksResponse[] links = null;
      if (fillter.indexOf("external") != -1) {
        // The metrics request is tried up to three times and stops early on a non-null result or a
        // stop request; after three nulls the pass adds nothing.
        for (int r = 0; r < 3; r++) {
          links = MainFrame.myPrineTecUtil.getLinksMetricsResult(blUrl, "page_to_page", "external", "page_authority", 5L, searchBLMax);

          if (links != null || endOn) {
            break;
          }
        }

        if (links != null) {
          if (MainFrame.DEBUG) {
            System.out.println("External ResultCount:" + links.length);
            for (int i = 0; i < links.length; i++) {
              System.out.println(links[i]);
            }
          }

          // Rows get ranks 1, 2, 3… in the order the service returned them, since i + 1 is used as
          // the rank.
          for (int i = 0; i < links.length; i++) {
            try {
              if (endOn) {
                break;
              }
              // Once the global stop is seen, endOn is set and the check at the top of the next
              // iteration leaves the loop, so no further row is added.
              if (isSingleRunMode == false && MainSearchThread.endOn) {
                this.endOn = true;
              } else {
                addResultLine(null, tmpHttpStr + links[i].getUu(), i + 1, false);
              }
            } catch (Exception e) {
              if (MainFrame.DEBUG) {
                e.printStackTrace();
              }
            }
          }
        }
      }

      // Reassigning links here means a failed internal request is judged on its own result, not on
      // the external one.
      if (fillter.indexOf("internal") != -1) {
        for (int r = 0; r < 3; r++) {
          links = MainFrame.myPrineTecUtil.getLinksMetricsResult(blUrl, "page_to_page", "internal", "page_authority", 5L, searchBLMax);
          if (links != null || endOn) {
            break;
          }
        }

        if (links != null) {
          if (MainFrame.DEBUG) {
            System.out.println("Internal ResultCount:" + links.length);
            for (int i = 0; i < links.length; i++) {
              System.out.println(links[i]);
            }
          }

          for (int i = 0; i < links.length; i++) {
            try {
              if (endOn) {
                break;
              }
              if (isSingleRunMode == false && MainSearchThread.endOn) {
                this.endOn = true;
              } else {
                addResultLine(null, tmpHttpStr + links[i].getUu(), i + 1, true);
              }
            } catch (Exception e) {
              if (MainFrame.DEBUG) {
                e.printStackTrace();
              }
            }
          }
        }
      }

      if (mainFrame != null) {
        if (!endOn) {
          mainFrame.setInfo(logTag + " 完了: " + blUrl);
        } else {
          mainFrame.setInfo(logTag + " 中断：" + blUrl);
        }
        // The save runs after both passes even if the run was stopped, so an interrupted lookup
        // still writes its partial rows; save errors are ignored.
        if (autoSaveDir != null) {
          try {
            mainFrame.saveBackLinkCSV(autoSaveDir, searchKeyword, blUrl, searchRank, backLinkResultModel, "[AUTO SAVE]", "Windows-31J", " ", true);
          } catch (Exception ex) {
          }
        }
      }

      // Not reached when an exception escapes the body, in which case the icons stay on.
      backLinkResultPanel.setMenuIcon(false);
      backLinkResultPanel.setTabIcon(false);

    } catch (Exception ex) {
      if (MainFrame.DEBUG) {
        ex.printStackTrace();
      }
    }
  }

  public CommonResultModel getKeywordResultModel() {
    return keywordResultModel;
  }
}
