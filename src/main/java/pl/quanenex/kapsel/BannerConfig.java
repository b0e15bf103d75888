/*
 * Banner ids for four screens; every constant is currently 0.
 */
package pl.quanenex.kapsel;

public class BannerConfig {
	
	public static final int GALLERY_BANNER = 0;
	
	public static final int SHARE_BANNER = 0;
	
	public static final int ARCHIVE_BANNER = 0;
	
	public static final int INFO_BANNER = 0;
	
}
