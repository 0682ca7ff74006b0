// Stand-in for the JPush SDK's local notification: holds what JPushInterface.addLocalNotification shows.
package cn.jpush.android.data;

public class JPushLocalNotification {
	/**
	 * builderId is stored but never read here. In JPush it selects a registered notification
	 * builder style.
	 */
	private long builderId, notificationId;
	private String title, content, extras;

	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}
}
