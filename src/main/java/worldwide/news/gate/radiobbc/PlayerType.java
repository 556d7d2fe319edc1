/*
 * Holds one station's four strings as given to the constructor. Config.readConfig fills them from
 * XML attributes, so any may be null when an attribute is missing. It defines no equals, so two
 * stations match only as the same object.
 */
package worldwide.news.gate.radiobbc;

/**
 * A station: its title, its access URL or URLs (joined by $$$$$$ or @@@), its logo's file name
 * under app_logo/ and the URL the logo is fetched from when no copy exists.
 */
public class PlayerType {
	private String title;
	private String accessurl;
	private String icon;
	private String iconurl;

	public PlayerType(String title, String accessurl, String icon, String iconurl) {
		this.title = title;
		this.accessurl = accessurl;
		this.icon = icon;
		this.iconurl = iconurl;
	}

	public String getTitle() {
		return title;
	}

	public String getAccessurl() {
		return accessurl;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconurl() {
		return iconurl;
	}
}
