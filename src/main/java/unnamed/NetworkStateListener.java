package unnamed;

/**
 * Callback for connectivity changes; change receives one of the four NETWORK_ constants declared
 * here.
 */
public interface NetworkStateListener {
	
	static final int NETWORK_NONE = -1;
	static final int NETWORK_UNKNOWN = 0;
	static final int NETWORK_MOBILE = 1;
	static final int NETWORK_WIFI = 2;
	/**
	 * -1:无网络<br>
	 * 0：未知网络<br>
	 * 1：移动网络<br>
	 * 2：Wifi网络<br>
	 */
	void change(int state);

}
