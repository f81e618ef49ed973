/*
 * Calls the URL-metrics and links services with one Authenticator built from the given key pair,
 * parsing their JSON replies with Gson. Before each request, checkWait spaces calls using
 * lastAPIAccess, which is set after every service response. Each public method makes up to five
 * attempts and sleeps r seconds after a failed attempt r, which is 0, 1, 2, 3 and then 4 seconds,
 * at most 10 in total. After five failures it returns null.
 */
package scouter;

import com.google.gson.Gson;
import com.prinetec.api.authentication.Authenticator;
import com.prinetec.api.response.LinksResponse;
import com.prinetec.api.response.UrlResponse;
import com.prinetec.api.service.LinksService;
import com.prinetec.api.service.URLMetricsService;

public class MyPrineTecUtil {
	
	Authenticator authenticator = null;
	private String accessID = "";
	private String secretKey = "";
	private Gson gson = new Gson();
	private long lastAPIAccess = 0; //APIリクエストの間隔を空けるための最終アクセス時刻
	private boolean isCommonID = false;


	
	public MyPrineTecUtil(String accessID,String secretKey ,boolean isCommonID){
		
		this.accessID = accessID;
		this.secretKey = secretKey;
		this.isCommonID = isCommonID;
		
		//各種認証統括Authenticatorの生成と設定
		authenticator = new Authenticator();
		authenticator.setAccessID(accessID);
		authenticator.setSecretKey(secretKey);
	}
		

	/**
	 * A failure of either the service call or the JSON parsing counts as a failed attempt; res
	 * stays null unless one attempt completes.
	 */
	public UrlResponse getUrlMetricsResult(String url ,long col){
		
		UrlResponse res = null;		
		URLMetricsService urlMetricsService = new URLMetricsService(authenticator);
		boolean isRetry = true;
		
		for(int r = 0 ; (r < 5 ) && isRetry ; r++){
			
			try {
				
				checkWait();
				String response = urlMetricsService.getUrlMetrics(url, col);
				// Set only once the service returns, so after a thrown call the next checkWait
				// still measures from the previous response.
				lastAPIAccess = System.currentTimeMillis();
				res = gson.fromJson(response, UrlResponse.class);
				if(MainFrame.DEBUG){
					System.out.println(res);
				}
				isRetry = false;
			} catch (Exception ex) {
				try {
					Thread.sleep(r * 1000);
				} catch (InterruptedException e) {}
			}
			
		}// end for

		return res;
	}// end method

	
	
	
	/**
	 * The URL is passed through MyUtil.getPureUrlStr, and the service is asked for results from
	 * offset 0 up to limit.
	 */
	public LinksResponse[] getLinksMetricsResult(String url,String scope,String fillter,String sort,long col,int limit){
		
			LinksResponse[] links = null;					
 			String tmpURL = MyUtil.getPureUrlStr(url);    
  
 
 			LinksService linksService = new LinksService();	
 
		 	boolean isRetry = true;
 		
 			for(int r = 0 ; (r < 5 ) && isRetry ; r++){
 
 				try {
  					checkWait();
 					// The same Authenticator is set on each attempt, so every retry uses the key
 					// pair given to the constructor.
 					linksService.setAuthenticator(authenticator);
 					String response = linksService.getLinks(tmpURL, scope, fillter, sort, col, 0, limit);
 					lastAPIAccess = System.currentTimeMillis();
 					// A parse failure, like a service exception, leaves isRetry true and triggers
 					// the next attempt.
 					links = gson.fromJson(response, LinksResponse[].class);
 					
 					if(MainFrame.DEBUG){
 						for (int i=0;i<links.length;i++){
 							System.out.println(links[i]);
 						}
 					}
 					isRetry = false;
 				} catch (Exception ex) {
 						try {
 							Thread.sleep(r * 1000);
 						} catch (InterruptedException e) {}
 
 				}
 			}// end for
 
 			return links;			
		
	}// end method
	

	
	/**
	 * Sleeps until at least MainFrame.prineTecAPIWaitCount ms have passed since lastAPIAccess. With
	 * a wait of 1000 and a last call 300 ms ago it sleeps 700. Since lastAPIAccess starts at 0,
	 * the first call never waits. The lock is this instance only.
	 */
	private synchronized void checkWait(){
		long waitLong = System.currentTimeMillis() - lastAPIAccess; 
		if(waitLong < MainFrame.prineTecAPIWaitCount){
			try {
				Thread.sleep(MainFrame.prineTecAPIWaitCount - waitLong);
				if(MainFrame.DEBUG){
					System.out.println("wait:" + (MainFrame.prineTecAPIWaitCount - waitLong));
				}
			} catch (InterruptedException e) {}
		}
		
	}// end method
}
