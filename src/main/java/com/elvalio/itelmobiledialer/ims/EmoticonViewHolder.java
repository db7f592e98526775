package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of an emoticon pad cell.
 */
final class EmoticonViewHolder
{
	/**
	 * View references of one emoticon cell, set directly by the ims classes.
	 */
	TextView shortcutText;
	ImageView iconImage;
}
