/*
 * Shows a forum module's statistics as a list card, with a text view shown instead when nothing
 * can be displayed. Once the activity exists, the fragment reads the module id from its arguments,
 * looks up the account, hides both views and starts a StatisticsLoader. The loader shows the
 * progress bar, fetches the statistics off the main thread (loading the module first when the
 * account has no forum info yet), and then builds a StatisticsCard from whichever counts are
 * present. The refresh menu item and a result for request code 111 start new loads. The theme's
 * "DARK" setting picks the dark or light layouts throughout.
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorReporter;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumDataStore;
import com.wellaren.entity.LabelValue;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.myanmar.internet.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {
	/**
	 * Set in onCreate; the theme settings and the forum store are both read from it, so every
	 * later callback relies on onCreate having run first.
	 */
	protected ApplicationContext appContext;
	/**
	 * Holds the latest load so that refresh can tell whether one is still running.
	 */
	private StatisticsLoader statisticsLoader;
	/**
	 * Read from the "ARG_MODULE_ID" argument; the account lookup and both store calls in the
	 * loader use it.
	 */
	protected long moduleId;
	private ForumAccount account;
	/**
	 * The card and emptyView are kept in opposite visibility states once a load completes: one is
	 * VISIBLE while the other is GONE.
	 */
	private CardViewNative statisticsCard;
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Any theme value other than "DARK" falls back to the light layout.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.account = appContext.forumStore.getAccount(moduleId);

		// Both views are looked up in the activity's hierarchy rather than the fragment's own
		// view, so these ids must not repeat elsewhere in that activity.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both start hidden so that neither flashes before the first result arrives.
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		statisticsLoader = new StatisticsLoader();
		statisticsLoader.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			// The refresh icon follows the contrast colour of the action bar background: a white
			// contrast gets the white icon, and anything else gets the black one. If the colour
			// string fails to parse, the error is logged and the icon from the menu resource
			// stays.
			int actionBarTextColor = ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor));

			if (actionBarTextColor == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorReporter.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// A new load starts only when none exists or the previous one has finished, so
			// repeated taps never run two loads at once.
			if (statisticsLoader == null || statisticsLoader.status == BackgroundTask.TaskStatus.FINISHED) {
				statisticsLoader = new StatisticsLoader();
				statisticsLoader.execute();
			}
		}
		// Handle item selection
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Unlike refresh, this reloads even while a load is still running.
		if (requestCode == 111) {
			statisticsLoader = new StatisticsLoader();
			statisticsLoader.execute();
		}
	}

	/**
	 * A fade-out animation leaves the view visible once it ends, so this listener sets the bar to
	 * GONE at the end of the fade.
	 */
	final class ProgressHider implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHider(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * The stats list must be assigned before c() builds the rows; a null list would throw there.
	 * Each LabelValue becomes one StatisticsRow.
	 */
	public final class StatisticsCard extends a_2 {
		private List<a_2.c> items;
		List<LabelValue> stats;

		public final class StatisticsHeader extends it.gmariotti.cardslib.library.a.i {
			// Address of the header icon image
			public String imageUrl;

			public StatisticsHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			// Provide a custom view for the header
			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// An empty imageUrl hides the icon. If the image fails to load, the error is
						// logged and the icon is left as it was.
						if (TextUtils.isEmpty(imageUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
										.a(ImageRequestBuilder.a(Uri.parse(imageUrl)).a());
								builder.d_3 = false;
								imageView.setController(builder.a(imageView.getController()).c());
							} catch (Exception ex) {
								ErrorReporter.log(ex);
							}
						}
					}

					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(A);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}

			}

		}

		public final class StatisticsRow extends a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);

				// Tapping a row toasts its full value, which matters because the row itself may
				// show a shortened one.
				a(new a_2.d() {

					@Override
					public void a(a_2.c card) {
						StatisticsRow item = (StatisticsRow) card;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
					}
				});

			}
		}

		/**
		 * Passes the localized statistics string to a new StatisticsHeader.
		 */
		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			StatisticsHeader header = new StatisticsHeader(m());
			header.a(StatisticsFragment.this.getString(R.string.statistics));
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c> c() {
			items = new ArrayList<a_2.c>();

			for (LabelValue stat : stats) {
				StatisticsRow item = new StatisticsRow(this);
				item.label = stat.label;
				item.value = stat.value;
				// Every row gets the same list icon; rows differ only by label and value.
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		public View a(a_2.c cardItem, View convertView) {

			TextView txtlabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView txtValue = (TextView) convertView.findViewById(R.id.row_value);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);

			StatisticsRow item = (StatisticsRow) cardItem;
			txtlabel.setText(item.label);
			// Values longer than 20 characters are cut to their first 19 plus "...". A
			// 25-character value therefore shows as 22 characters, while exactly 20 characters are
			// shown in full.
			if (item.value.length() > 20) {
				txtValue.setText(item.value.substring(0, 19) + "...");
			} else {
				txtValue.setText(item.value);
			}
			imgIcon.setImageResource(item.iconRes);
			// Tints the icon a semi-transparent blue (alpha 200 of 255).
			imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int d() {
			// Uses the same theme test as onCreateView, so the rows match the page's light or dark
			// layout.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
	}

	private final class StatisticsLoader extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			ForumDataStore.Result<ForumStatistics> response = (ForumDataStore.Result<ForumStatistics>) result;

			// The load can finish after the fragment is detached, where getString and getActivity
			// would fail, so nothing is touched in that case.
			if (StatisticsFragment.this.isAdded()) {
				// A null response means loadStatistics caught an exception. Any failure shows the
				// empty view and toasts the server message only when it is non-empty.
				if (response == null || response.success == false || response.data == null) {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					if (response != null && response.message != null && response.message.length() > 0) {
						Toast.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();
					}

				} else {

					// parse and show stats card
					DecimalFormat formatter = new DecimalFormat();

					// Only non-null counts are added, in a fixed order: threads, posts, members,
					// active members, online and guests.
					List<LabelValue> stats = new ArrayList<LabelValue>();

					if (response.data.totalThreads != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_threads);
						stat.value = formatter.format(response.data.totalThreads);
						stats.add(stat);
					}

					if (response.data.totalPosts != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_posts);
						stat.value = formatter.format(response.data.totalPosts);
						stats.add(stat);
					}

					if (response.data.totalMembers != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_members);
						stat.value = formatter.format(response.data.totalMembers);
						stats.add(stat);
					}

					if (response.data.activeMembers != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.active_members);
						stat.value = formatter.format(response.data.activeMembers);
						stats.add(stat);
					}

					if (response.data.totalOnline != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_online);
						stat.value = formatter.format(response.data.totalOnline);
						stats.add(stat);
					}

					if (response.data.guestOnline != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.guest_online);
						stat.value = formatter.format(response.data.guestOnline);
						stats.add(stat);
					}

					// A successful response with every count null is treated like a failure and
					// shows the empty view.
					if (stats.size() > 0) {
						StatisticsCard card = new StatisticsCard(appContext);
						card.stats = stats;
						card.A();
						// The first load attaches the card with setCard; later loads, such as a
						// refresh, take the other branch with the new card.
						if (statisticsCard.getCard() == null) {
							statisticsCard.setCard(card);
						} else {
							statisticsCard.a(card);
						}
						statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

				}

				// Runs after both success and failure, so the progress bar is faded out on every
				// completed load while the fragment is added.
				try {
					// hide progress
					if (StatisticsFragment.this.getView() != null) {
						ProgressBar progressBar = (ProgressBar) StatisticsFragment.this.getView().findViewById(R.id.progress);
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						animation.setAnimationListener(new ProgressHider(progressBar));
						progressBar.startAnimation(animation);
					}
				} catch (Exception ex) {
					ErrorReporter.log(ex);
				}
			}
		}

		@Override
		protected Object doInBackground() {
			return loadStatistics();
		}

		/**
		 * If the account has no forum info yet, the module is loaded before the statistics
		 * request. Any exception is logged and null is returned, which onPostExecute shows as the
		 * empty view.
		 */
		private ForumDataStore.Result<ForumStatistics> loadStatistics() {
			ForumDataStore.Result<ForumStatistics> response = null;
			try {
				// sync module info
				if (account.forumInfo == null) {
					appContext.forumStore.loadModule(moduleId);
				}

				// load stats
				response = appContext.forumStore.getStatistics(moduleId);

			} catch (Exception ex) {
				ErrorReporter.log(ex);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			// getView() can be null here, for example before the view exists. The resulting
			// exception is logged, and the load continues without the progress bar.
			try {
				// show progress
				ProgressBar progressBar = (ProgressBar) StatisticsFragment.this.getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorReporter.log(ex);
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

}
