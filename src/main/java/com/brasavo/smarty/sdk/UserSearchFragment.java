/*
 * Shows a SearchView above a child RequestResultFragment that lists matching users. Each text
 * change writes the pattern into the child's params bundle and reloads it.
 * UserSearchImplementation then requests a page from the user manager only when the pattern has at
 * least three characters. Each result becomes a list item, and clicking it sends the UserInfo back
 * through onRequestResultFragmentFinish to a parent implementing Listener.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.UserInfoItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

public class UserSearchFragment extends Fragment implements RequestResultFragment.Listener<PaginatedResult<UserInfo>> {
	/**
	 * Minimum pattern length before any search is sent: "ab" yields no request, while "abc" calls
	 * findUser.
	 */
	private static final int SEARCHING_PATTERN_REQUIRED_LENGTH = 3;

	private static final String REQUEST_PARAM_PATTERN = "pattern";

	private static final String FRAGMENT_TAG_REQUEST_RESULT = "requestResult";

	private SearchView searchView;

	public static UserSearchFragment newInstance() {
		Bundle args = new Bundle();

		UserSearchFragment fragment = new UserSearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smarty_fragment_user_search, container, false);

		searchView = (SearchView)view.findViewById(R.id.smarty__fragment_user_search);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {

				searchView.clearFocus();

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// The child is found by tag, relying on the instance added further down in
				// onCreateView.
				RequestResultFragment requestResultFragment = (RequestResultFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT);

				// Mutates the child's own params bundle in place, so the reload that follows reads
				// the new pattern.
				requestResultFragment.getParams().putString(REQUEST_PARAM_PATTERN, newText);

				requestResultFragment.reload();

				return true;
			}
		});

		// Adds the child only when none exists under the tag, so a child restored by the child
		// fragment manager is reused rather than duplicated.
		if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {
			Bundle params = new Bundle();
			// Starts with an empty pattern, which is below the minimum length, so nothing is
			// requested until the user types three characters.
			params.putString(REQUEST_PARAM_PATTERN, "");

			RequestResultFragment requestResultFragment = RequestResultFragment.newInstance(params, R.string.smarty__common__text_no_results_short, new UserSearchImplementation());

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(R.id.smarty__fragment_user_search__content, requestResultFragment, FRAGMENT_TAG_REQUEST_RESULT);
			ft.commit();
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// setUserVisibleHint can arrive before onCreateView has created the SearchView, in which
		// case focus is left alone.
		if (searchView != null) {
			if (isVisibleToUser) {
				searchView.requestFocusFromTouch();
			} else {
				searchView.clearFocus();
			}
		}
	}

	@Override
	public void onRequestResultFragmentFinish(Object result) {
		// The result is the UserInfo that an item click hands to the listener in
		// createUserInfoItem.
		UserInfo userInfo = (UserInfo)result;

		Listener parent = AndroidUtils.getFragmentParent(this, Listener.class);

		// With no parent implementing Listener, the selection is silently dropped.
		if (parent != null) {
			parent.onUserSearchFragmentUserSelected(this, userInfo);
		}
	}

	public interface Listener {
		void onUserSearchFragmentUserSelected(UserSearchFragment fragment, UserInfo userInfo);
	}

	private static class UserSearchImplementation implements RequestResultFragment.Implementation<PaginatedResult<UserInfo>> {

		@Override
		public PendingResult<PaginatedResult<UserInfo>> performRequest(Smarty smarty, int page, int pageSize, Bundle params) {
			String pattern = params.getString(REQUEST_PARAM_PATTERN);

			// A missing or short pattern returns null instead of a PendingResult; otherwise the
			// page number and page size are passed straight to findUser.
			return (pattern == null || pattern.length() < SEARCHING_PATTERN_REQUIRED_LENGTH) ? null : smarty.getUserManager().findUser(pattern, page, pageSize);
		}

		@Override
		public void presentResult(final Smarty smarty, final PaginatedResult<UserInfo> userSearchResult, PreferencesArrayAdapter listAdapter, final RequestResultFragment.Listener listener) {
			// A null result adds nothing; otherwise users are appended in the order the page lists
			// them.
			if (userSearchResult != null) {
				for (int i = 0; i < userSearchResult.getContent().size(); i++) {
					listAdapter.add(createUserInfoItem(smarty, listAdapter, listAdapter.getContext(), userSearchResult.getContent().get(i), listener));
				}
			}
		}

		private PreferencesItem createUserInfoItem(Smarty smarty, PreferencesArrayAdapter listAdapter, final Context context, final UserInfo userInfo, final RequestResultFragment.Listener listener) {

			PreferencesItem preferencesItem = new PreferencesItem(
					true,
					new UserInfoItemViewProvider(
							new UserInfoItemViewProvider.DataProvider() {
								// One ResourcesProvider is created per item, built from the
								// adapter's context.
								private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

								@Override
								public Resource getAvatarResource() {
									return resourcesProvider.getAvatarResource(userInfo.getProfile(), ResourceSize.SMALL);
								}

								@Override
								public Drawable getAvatarMaskDrawable() {
									return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.SMALL);
								}

								@Override
								public String getDisplayName() {
									return userInfo.getProfile().getDisplayName();
								}

								@Override
								public Drawable getStatusDrawable() {
									return resourcesProvider.getBuddyStateDrawable(userInfo.isOnline(), userInfo.getState(), ResourceSize.SMALL);
								}

								@Override
								public String getName() {
									return userInfo.getName();
								}
							}
					),
					new PreferencesItem.OnItemClickListener() {
						@Override
						public void onItemClick(Context context, PreferencesItem.OnItemClickListener.OnDataSetChangeListener onDataSetChangeListener) {
							// The listener may be null, in which case a click does nothing.
							if (listener != null) {
								listener.onRequestResultFragmentFinish(userInfo);
							}
						}
					}
			);

			return preferencesItem;
		}
	}
}
