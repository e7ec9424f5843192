/*
 * Two small contracts the node classes implement: colour and opacity access, and replacing the
 * shown string.
 */
package com.hg.android.cocos2d;

/**
 * Interfaces of nodes whose colour and opacity can be set, and of nodes that show a string.
 */
public class CCProtocols {

	public interface CCRGBAProtocol {
		CCTypes.ccColor3B color();

		void setColor(CCTypes.ccColor3B color);

		int opacity();

		void setOpacity(int opacity);
	}

	public interface CCLabelProtocol {
		void setString(String string);
	}
}
