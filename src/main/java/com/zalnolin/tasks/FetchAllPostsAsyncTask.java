/*
 * Loads one page of posts for a category on a background thread and feeds them to the home
 * screen's list adapter. The progress dialog is shown before the request and dismissed after it.
 * The result then decides whether the home screen's footer is added or removed.
 */
package com.zalnolin.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalnolin.activity.HomeActivity;
import com.zalnolin.adapter.AllAdsListAdapter;
import com.zalnolin.constants.AppConstants;
import com.zalnolin.http.HttpFetchAllPosts;
import com.zalnolin.model.Post;

import java.util.ArrayList;

public class FetchAllPostsAsyncTask extends AsyncTask<Void, Void, ArrayList<Post>> {
	private ProgressDialog progressDialog;
	private HomeActivity context;
	private Integer category;
	private AllAdsListAdapter adapter;
	private int pageNumber;
	
	public FetchAllPostsAsyncTask(HomeActivity context, Integer category, AllAdsListAdapter adapter, int page) {
		this.context = context;
		this.category = category;
		this.adapter = adapter;	
		pageNumber = page;
	}
	
	/** Before starting background thread Show Progress Dialog * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog
				.show(context, "Please wait ...",
						"Loading list of products...", true, false);

	}

	@Override
	protected ArrayList<Post> doInBackground(Void... params) {
		ArrayList<Post> arrayList = null;
		try {
			HttpFetchAllPosts fetchAllPost = new HttpFetchAllPosts(context);
			arrayList = fetchAllPost.getPosts(category, pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request is reported as a null list.
			arrayList = null;
		}
		return arrayList;
	}
	
	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	protected void onPostExecute(ArrayList<Post> result) {
		super.onPostExecute(result);
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			progressDialog = null;
		}
		if (result != null) {
			// An empty page leaves the adapter's current items in place.
			if(result.size() > 0){
         		adapter.setAllItems(result);
         	}
			// Only customer-type posts count toward a full page: reaching MAX_ROW_SIZE of them
			// adds the footer, and fewer removes it. A null result changes neither the list nor
			// the footer.
			int adsReturned = 0;
			for(Post p : result){
				if(p.post_type == AppConstants.TYPE.customer){
					++adsReturned;
				}
			}
			if(adsReturned >= AppConstants.MAX_ROW_SIZE){
				context.addFooter();
			}else{
				context.removeFooter();
			}
		}
	}
}
