package scouter;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

public class SearchURLCallable implements Callable {

	private SearchURLFrame searchURLFrame = null;
	volatile boolean endOn = false;

	/**
	 * Creates a new instance of SearchURLCallable
	 */
	public SearchURLCallable(SearchURLFrame searchURLFrame) {
		this.searchURLFrame = searchURLFrame;

	}

	public void stopMe() {
		endOn = true;
	}

	@Override
	public Object call() throws Exception {
		String inputValue = null;

		CommonResultLine commonResultLine = null;
		// stopMe is only checked here, so a URL already started is finished first. Row 0 is always
		// the next URL, and blank rows, like rows whose lookup fails, are dropped without a result.
		while (!endOn && searchURLFrame.uRLBaseModel.getRowCount() > 0) {
			try {
				inputValue = (String) searchURLFrame.uRLBaseModel.getValueAt(0, 0);
				if ((inputValue != null) && (!inputValue.isEmpty())) {

					try {
						commonResultLine = getResultLine(inputValue);
						searchURLFrame.addResultLine(commonResultLine);
					} catch (Exception ex) {
						if (MainFrame.DEBUG) {
							ex.printStackTrace();
						}
					}
				} // if ((inputValue != null) && (!inputValue.isEmpty())) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {

						@Override
						public void run() {
							try {
								// The row is removed on the event thread, and this thread waits for
								// it before row 0 is read again.
								searchURLFrame.uRLBaseModel.removeRow(0);
							} catch (Exception e) {
							}
						}
					});
					System.gc();
					Thread.sleep(250);
				} catch (InterruptedException interruptedException) {
				}
			} catch (Exception ex) {
			}
		}

		return true;
	}

	private CommonResultLine getResultLine(String siteURL) {

		CommonResultLine commonResultLine = MainFrame.getResultLine("URL Analyze:" + siteURL, siteURL, null, 0, 2);
		return commonResultLine;
	}
}
