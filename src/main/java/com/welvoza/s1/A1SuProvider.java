/*
 * Stores recent search queries for the suggestions framework under authority "A1ProviderAuthority"
 * in queries-only mode.
 */
package com.welvoza.s1;

import android.content.SearchRecentSuggestionsProvider;
import android.util.Log;

public class A1SuProvider extends SearchRecentSuggestionsProvider {

	static final String TAG = "A1SuProvider";

	public A1SuProvider() {
		super();
		setupSuggestions("A1ProviderAuthority",
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		Log.w(TAG, "%% A1SuProvider()");
	}
}
