/*
 * Fills each list row with an entry's icon, name, time, message text and pinned mark, plus an
 * optional group image that comes either from a PNG in the app's private files or from a location
 * handed to Picasso. Every bind reads shared static state: the search text of SubActivity and
 * MainActivity, the highlight colour, the compact flag, the size preset and the screen density. A
 * change to any of these therefore shows only on rows bound afterwards. Search matches in the name
 * and time get a background highlight. The check icon's click goes to a SelectionClickListener
 * built with this adapter, the entry and the row's holder, and each entry stores the position it
 * was last bound at.
 */
package app.unread.listeners;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import near.app.unread.MainActivity;
import near.app.unread.R;
import near.app.unread.SubActivity;

/**
 * Binds AppInfo rows in two layouts. Mode 0 uses main_item with ItemViewHolder, and any other mode
 * uses page_item with PageViewHolder. Rows are recycled, so every field a row shows must be set
 * again on each bind.
 */
public final class AppAdapter extends ArrayAdapter {
    /**
     * Used only to find the app's private files directory for "L" group images; inflation goes
     * through getContext().
     */
    public final Context context;
	/**
	 * Fixed at construction, so one adapter never mixes the two row layouts.
	 */
	public final int mode;

	/**
	 * Passes 0 as the layout resource because getView inflates its own layouts and never calls
	 * ArrayAdapter's default view code.
	 */
	public AppAdapter(Context context, ArrayList list, int i) {
		super(context, 0, list);
		this.mode = i;
		this.context = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		PageViewHolder pageHolder;
		View view = convertView;
		if (mode == 0) {
			holder = null;
			// A new row looks up its views once and caches them in the tag. A recycled row reuses
			// that holder, so convertView must come from this same mode's layout for the cast to
			// hold.
			if (convertView == null) {
				holder = new ItemViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.main_item, parent, false);
                holder.avatarView = view.findViewById(R.id.app_icon);
                holder.nameView = view.findViewById(R.id.app_name);
                holder.timeView = view.findViewById(R.id.app_time);
                holder.badgeIcon = view.findViewById(R.id.group_icon);
                holder.messageView = view.findViewById(R.id.app_credit);
                holder.countView = view.findViewById(R.id.app_count);
                holder.checkIcon = view.findViewById(R.id.check_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder)convertView.getTag();
            }
            // A null item skips all binding, and the row is returned as it was inflated or
            // recycled.
            AppInfo info = (AppInfo)getItem(position);
            if (info != null) {
                // Stored on the entry before the listener below is built, so the entry carries the
                // row index it is shown at.
                info.position = position;
                holder.avatarView.setImageDrawable(info.icon);
                String name = info.name;
                String time = info.time;
                holder.nameView.setText(name);
                holder.timeView.setText(time);
                String key = info.iconKey;
                // The group icon shows only when both iconKey and iconType are non-empty. Each
                // branch that skips it must hide badgeIcon and messageView too, or a recycled row
                // keeps the previous item's icon and credit.
                if (!AppFlags.isEmptyValue(key)) {
                    String type = info.iconType;
                    if (!AppFlags.isEmptyValue(type)) {
                        // Matching ignores case, so "l" and "L" both load a file named after the
                        // key plus ".png" from the app's files directory, with the credit line
                        // hidden.
                        if (type.equalsIgnoreCase("L")) {
                            holder.badgeIcon.setVisibility(View.VISIBLE);
                            holder.messageView.setVisibility(View.GONE);
                            File file = new File(context.getFilesDir(), key + ".png");
                            Picasso.get().load(Uri.fromFile(file)).into(holder.badgeIcon);
                        } else if (type.equalsIgnoreCase("I")) {
                            holder.badgeIcon.setVisibility(View.VISIBLE);
                            holder.messageView.setVisibility(View.VISIBLE);
                            holder.messageView.setText("Cr: " + key);
                            Picasso.get().load(key).into(holder.badgeIcon);
                        } else {
                            holder.badgeIcon.setVisibility(View.GONE);
                            holder.messageView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.badgeIcon.setVisibility(View.GONE);
                        holder.messageView.setVisibility(View.GONE);
                    }
                } else {
                    holder.badgeIcon.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.GONE);
                }
                // SubActivity's search text is taken first and then replaced by MainActivity's
                // when that is non-empty. For example, "ab" and "cd" give "cd", while "ab" and an
                // empty text give "ab".
                String queryString = null;
                if (!AppFlags.isEmptyText(SubActivity.searchText)) {
                    queryString = SubActivity.searchText;
                }
                if (!AppFlags.isEmptyText(MainActivity.searchText)) {
                    queryString = MainActivity.searchText;
                }
                // The query is matched literally and case-insensitively, as the database search
                // matches it, and every match in name and time gets a background span. Without a
                // query the plain strings set above stay, which also drops spans left by a
                // recycled row.
                if (!AppFlags.isEmptyText(queryString)) {
                    SpannableStringBuilder appName = new SpannableStringBuilder(name);
                    // Example: name "One Net" with query "ne" yields spans 1–3 and 4–6. The query
                    // "a.b" highlights "A.B" but not "axb", because the dot is quoted.
                    Matcher appNameMatcher = Pattern.compile(Pattern.quote(queryString), Pattern.CASE_INSENSITIVE).matcher(name);
                    while (appNameMatcher.find()) {
                        appName.setSpan(new BackgroundColorSpan(AppFlags.highlightColor), appNameMatcher.start(), appNameMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    holder.nameView.setText(appName);
                    // Time text is highlighted by the same rule, so a query that matches part of a
                    // date or clock string marks it too.
                    SpannableStringBuilder noticeTime = new SpannableStringBuilder(time);
                    Matcher noticeTimeMatcher = Pattern.compile(Pattern.quote(queryString), Pattern.CASE_INSENSITIVE).matcher(time);
                    while (noticeTimeMatcher.find()) {
                        noticeTime.setSpan(new BackgroundColorSpan(AppFlags.highlightColor), noticeTimeMatcher.start(), noticeTimeMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    holder.timeView.setText(noticeTime);
                }
                // countView shows the entry's message text here, not a number.
                holder.countView.setText(info.message);
                // Both branches set an image, so a recycled row never keeps the previous entry's
                // pinned state.
                if (info.pinned) {
                    holder.checkIcon.setImageResource(R.drawable.check_icon_filled);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.check_icon_simple);
                }
                // A new listener is attached on every bind, replacing the recycled row's earlier
                // one so a tap acts on the current entry. This path passes 1 and the page path
                // passes 2.
                holder.checkIcon.setOnClickListener(new SelectionClickListener(this, info, holder, 1));
                // layoutSize 0 uses the small table, 1 the medium table and 2 the large table; any
                // other value leaves the sizes as they are. Entry 0 is the icon side in dp,
                // multiplied by SubActivity.displayDensity and truncated to pixels, so 40 at
                // density 2.5 gives 100. Entry 1 sizes the name and count text, and entry 2 sizes
                // the time and credit text.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.avatarView.getLayoutParams();
                if (AppFlags.layoutSize != 0) {
                    if (AppFlags.layoutSize != 1) {
                        if (AppFlags.layoutSize == 2) {
                            params.width = params.height = (int)((float)AppFlags.appSizesLarge[0] * SubActivity.displayDensity);
                            holder.avatarView.setLayoutParams(params);
                            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so text sizes are in scaled
                            // pixels and follow the user's font scale.
                            holder.nameView.setTextSize(2, (float)AppFlags.appSizesLarge[1]);
                            holder.timeView.setTextSize(2, (float)AppFlags.appSizesLarge[2]);
                            holder.messageView.setTextSize(2, (float)AppFlags.appSizesLarge[2]);
                            holder.countView.setTextSize(2, (float)AppFlags.appSizesLarge[1]);
                        }
                    } else {
                        params.width = params.height = (int)((float)AppFlags.appSizesMedium[0] * SubActivity.displayDensity);
                        holder.avatarView.setLayoutParams(params);
                        holder.nameView.setTextSize(2, (float)AppFlags.appSizesMedium[1]);
                        holder.timeView.setTextSize(2, (float)AppFlags.appSizesMedium[2]);
                        holder.messageView.setTextSize(2, (float)AppFlags.appSizesMedium[2]);
                        holder.countView.setTextSize(2, (float)AppFlags.appSizesMedium[1]);
                    }
                } else {
                    params.width = params.height = (int)((float)AppFlags.appSizesSmall[0] * SubActivity.displayDensity);
                    holder.avatarView.setLayoutParams(params);
                    holder.nameView.setTextSize(2, (float)AppFlags.appSizesSmall[1]);
                    holder.timeView.setTextSize(2, (float)AppFlags.appSizesSmall[2]);
                    holder.messageView.setTextSize(2, (float)AppFlags.appSizesSmall[2]);
                    holder.countView.setTextSize(2, (float)AppFlags.appSizesSmall[1]);
                }
            }
		} else {
               // Here the item is fetched before inflating, so only a non-null item gets a row
               // inflated and bound.
               AppInfo info = (AppInfo)getItem(position);
               if (info != null) {
                   // This layout adds a separate count_message view, cached as countView, while
                   // app_count is cached as sizeView.
                   if (convertView == null) {
                       pageHolder = new PageViewHolder();
                       view = LayoutInflater.from(getContext()).inflate(R.layout.page_item, parent, false);
                       pageHolder.iconView = view.findViewById(R.id.app_icon);
                       pageHolder.nameView = view.findViewById(R.id.app_name);
                       pageHolder.timeView = view.findViewById(R.id.app_time);
                       pageHolder.groupIcon = view.findViewById(R.id.group_icon);
                       pageHolder.messageView = view.findViewById(R.id.app_credit);
                       pageHolder.sizeView = view.findViewById(R.id.app_count);
                       pageHolder.countView = view.findViewById(R.id.count_message);
                       pageHolder.checkIcon = view.findViewById(R.id.check_icon);
                       view.setTag(pageHolder);
                   } else {
                       view = convertView;
                       pageHolder = (PageViewHolder)convertView.getTag();
                   }
                   info.position = position;
                   pageHolder.iconView.setImageDrawable(info.icon);
                   String name = info.name;
                   String time = info.time;
                   pageHolder.nameView.setText(name);
                   // Compact mode turns links off and leaves the group icon and credit visibility
                   // as they are. Otherwise the same "L" and "I" rules as the main layout apply.
                   if (AppFlags.compact) {
                       pageHolder.timeView.setAutoLinkMask(0);
                   } else {
                       // Web URLs, email addresses, phone numbers and map addresses in the time
                       // text become links.
                       pageHolder.timeView.setAutoLinkMask(Linkify.ALL);
                       String key = info.iconKey;
                       if (!AppFlags.isEmptyValue(key)) {
                           String type = info.iconType;
                           if (!AppFlags.isEmptyValue(type)) {
                               if (type.equalsIgnoreCase("L")) {
                                   pageHolder.groupIcon.setVisibility(View.VISIBLE);
                                   pageHolder.messageView.setVisibility(View.GONE);
                                   Picasso.get().load(Uri.fromFile(new File(context.getFilesDir(), key + ".png"))).into(pageHolder.groupIcon);
                               } else if (type.equalsIgnoreCase("I")) {
                                   pageHolder.groupIcon.setVisibility(View.VISIBLE);
                                   pageHolder.messageView.setVisibility(View.VISIBLE);
                                   pageHolder.messageView.setText("Cr: " + key);
                                   Picasso.get().load(key).into(pageHolder.groupIcon);
                               } else {
                                   pageHolder.groupIcon.setVisibility(View.GONE);
                                   pageHolder.messageView.setVisibility(View.GONE);
                               }
                           } else {
                               pageHolder.groupIcon.setVisibility(View.GONE);
                               pageHolder.messageView.setVisibility(View.GONE);
                           }
                       } else {
                           pageHolder.groupIcon.setVisibility(View.GONE);
                           pageHolder.messageView.setVisibility(View.GONE);
                       }
                   }
                   // Set after the link mask, which applies only to text set after it.
                   pageHolder.timeView.setText(time);
                   // Same query rules as the main layout: MainActivity's text wins, and it is
                   // matched literally and case-insensitively.
                   String queryString_1 = null;
                   if (!AppFlags.isEmptyText(SubActivity.searchText)) {
                       queryString_1 = SubActivity.searchText;
                   }
                   if (!AppFlags.isEmptyText(MainActivity.searchText)) {
                       queryString_1 = MainActivity.searchText;
                   }
                   if (!AppFlags.isEmptyText(queryString_1)) {
                       SpannableStringBuilder appName = new SpannableStringBuilder(name);
                       Matcher appNameMatcher = Pattern.compile(Pattern.quote(queryString_1), Pattern.CASE_INSENSITIVE).matcher(name);
                       while (appNameMatcher.find()) {
                           appName.setSpan(new BackgroundColorSpan(AppFlags.highlightColor), appNameMatcher.start(), appNameMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                       }
                       pageHolder.nameView.setText(appName);
                       SpannableStringBuilder noticeTime = new SpannableStringBuilder(time);
                       Matcher noticeTimeMatcher = Pattern.compile(Pattern.quote(queryString_1), Pattern.CASE_INSENSITIVE).matcher(time);
                       while (noticeTimeMatcher.find()) {
                           noticeTime.setSpan(new BackgroundColorSpan(AppFlags.highlightColor), noticeTimeMatcher.start(), noticeTimeMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                       }
                       pageHolder.timeView.setText(noticeTime);
                   }
                   pageHolder.sizeView.setText(info.message);
                   String count = info.count;
                   // A count of exactly "0" shows blank, while "12" or "00" show as written.
                   if (!count.equals("0")) {
                       pageHolder.countView.setText(count);
                   } else {
                       pageHolder.countView.setText("");
                   }
                   if (info.pinned) {
                       pageHolder.checkIcon.setImageResource(R.drawable.check_icon_filled);
                   } else {
                       pageHolder.checkIcon.setImageResource(R.drawable.check_icon_simple);
                   }
                   pageHolder.checkIcon.setOnClickListener(new SelectionClickListener(this, info, pageHolder, 2));
                   // Same preset rule as the main layout, but with the row tables and
                   // MainActivity.displayDensity. Entry 2 also sizes sizeView, and countView keeps
                   // its layout size.
                   ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)pageHolder.iconView.getLayoutParams();
                   if (AppFlags.layoutSize != 0) {
                       if (AppFlags.layoutSize != 1) {
                           if (AppFlags.layoutSize == 2) {
                               params.width = params.height = (int)((float)AppFlags.rowSizesLarge[0] * MainActivity.displayDensity);
                               pageHolder.iconView.setLayoutParams(params);
                               pageHolder.nameView.setTextSize(2, (float)AppFlags.rowSizesLarge[1]);
                               pageHolder.timeView.setTextSize(2, (float)AppFlags.rowSizesLarge[2]);
                               pageHolder.messageView.setTextSize(2, (float)AppFlags.rowSizesLarge[2]);
                               pageHolder.sizeView.setTextSize(2, (float)AppFlags.rowSizesLarge[2]);
                           }
                       } else {
                           params.width = params.height = (int)((float)AppFlags.rowSizesMedium[0] * MainActivity.displayDensity);
                           pageHolder.iconView.setLayoutParams(params);
                           pageHolder.nameView.setTextSize(2, (float)AppFlags.rowSizesMedium[1]);
                           pageHolder.timeView.setTextSize(2, (float)AppFlags.rowSizesMedium[2]);
                           pageHolder.messageView.setTextSize(2, (float)AppFlags.rowSizesMedium[2]);
                           pageHolder.sizeView.setTextSize(2, (float)AppFlags.rowSizesMedium[2]);
                       }
                   } else {
                       params.width = params.height = (int)((float)AppFlags.rowSizesSmall[0] * MainActivity.displayDensity);
                       pageHolder.iconView.setLayoutParams(params);
                       pageHolder.nameView.setTextSize(2, (float)AppFlags.rowSizesSmall[1]);
                       pageHolder.timeView.setTextSize(2, (float)AppFlags.rowSizesSmall[2]);
                       pageHolder.messageView.setTextSize(2, (float)AppFlags.rowSizesSmall[2]);
                       pageHolder.sizeView.setTextSize(2, (float)AppFlags.rowSizesSmall[2]);
                   }
               }
		}
		// This is the bound row, or for a null item whatever view was inflated or passed in.
		return view;
	}
}
