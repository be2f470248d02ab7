package net.elrivo.themeinstaller.DLTO_1304053527855;

/**
 * processing installation and authentication of each market interface
 */
public interface AuthImpl {
	/**
	 * Broadcast action for an authentication result; AUTH_RESULT holds an int, which AuthOfGgStore
	 * sets to 1 allow, 0 not allow, -1 error.
	 */
	public static final String AUTH_ACTION = "net.elrivo.themeinstaller.DLTO_1304053527855.Colorful.AUTH_ACTION";
	public static final String AUTH_RESULT = "net.elrivo.themeinstaller.DLTO_1304053527855.Colorful.AUTH_RESULT";
	
	/** market type ids */
	public static final int TSTORE = 0;
	public static final int OZSTORE = 1;
	public static final int KTSTORE = 2;
	
	/**
	 * install the market
	 * @return result installation of it
	 */
	public boolean installThemeShop();
	
	/**
	 * authentication of the content
	 * @return result request of the more authentication
	 */
	public boolean runAuthentication();
	
	/**
	 * get the market type
	 * @return market type string
	 */
	public String getMarketType();
}
