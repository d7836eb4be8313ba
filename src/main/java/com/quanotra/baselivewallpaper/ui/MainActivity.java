/*
 * Main screen of the wallpaper app: initial() binds the buttons, and onClick routes each tap to a
 * helper that opens a dialog or another activity, or changes a setting in Config. Setting changes
 * are also broadcast so a running wallpaper can react. The action strings come from a
 * GIFWallpaperService instance. The preview shows the current GIF from the assets wallpapers
 * folder. A list of promoted actions is first rendered from saved JSON and then refreshed from
 * ServerApi, reusing the views already in mContentWrapper. Many steps also ask AdsHelper to show
 * an interstitial.
 */
package com.quanotra.baselivewallpaper.ui;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.GIFWallpaperService;
import com.quanotra.baselivewallpaper.R;
import com.quanotra.baselivewallpaper.api.ServerApi;
import com.quanotra.baselivewallpaper.model.ActionInfo;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.AdsHelper;
import com.quanotra.baselivewallpaper.utils.BitmapUtils;
import com.quanotra.baselivewallpaper.utils.ImageLoaderHelper;
import com.quanotra.baselivewallpaper.utils.TaskCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	Switch mSwitch;
	private ViewGroup mContentWrapper;
	/**
	 * Action views in the order they were added to mContentWrapper; updateAction matches them to
	 * actions by index.
	 */
	private List<View> mViews;
	private AdsHelper mAdHelper;

	private TextView mSumWallEffect;
	GifImageView mImgView;
	GifDrawable gifDrawble;
	private ImageLoaderHelper mImgLoader;
	private String[] mWallAssets;
	private String[] mWallDisplay;
	/**
	 * Built with new in initWallpaperService and used here only to get the broadcast action
	 * strings.
	 */
	protected GIFWallpaperService mWallService;

	@Override
	public int getXmlLayoutFile() {
		return R.layout.activity_main;
	}
	protected void setLiveWall(){

	}
	void share(){
		// Any exception while building or starting the share chooser is ignored.
		try{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			String content="https://play.google.com/store/apps/details?id="+getPackageName();
			i.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(i, "choose one"));
		}catch (Exception e){

		}
	}
	void openMoreLive(){
		Intent goToMarket =new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://search?q=pub:"+"Sample+Publisher"));
		startActivity(goToMarket);
	}

	void openHelp(){
		new MaterialDialog.Builder(this)
				.title(getString(R.string.how_to_use))
				.content(String.format(getString(R.string.how_to_use_desc),getString(R.string.app_name)))
				.positiveText(getString(android.R.string.ok))
				.show();
	}


	void toggleChangeBg(){

		// The new state is the inverse of the stored one, and the switch, Config and the broadcast
		// extra all use it; for example, stored false gives true for all three.
		boolean isAuto = !Config.isAutoChangeBg(this);

		mSwitch.setChecked(isAuto);

		Config.toggleAutoChangeBg(this, isAuto);

		Intent in = new Intent();
		in.putExtra(getString(R.string.extra),isAuto);
		// mWallService must already be set by initial() before this runs.
		sendBroadCastReceiver(mWallService.getActionAutoChangeWall(getApplicationContext()), in);
		mAdHelper.displayInterstitial();
	}

	void openAppPkgName(String pkg){
		Intent intent = new Intent();
		intent.setData(Uri.parse("market://details?id="+pkg));
		startActivity(intent);
	}

	void changeBg(){

		AssetManager assets = getAssets();
		try {
			// The file names are kept so that the tapped index maps back to a file; labels are
			// numbered from 1, so three files give Wallpaper 1 to Wallpaper 3.
			final String[] files = assets.list("wallpapers");

			String[] namesWall = new String[files.length];


			for(int i =0 ; i < namesWall.length ; i++){
				namesWall[i] = "Wallpaper " + (i+1);
			}

			new MaterialDialog.Builder(this)
					.title(getString(R.string.change_background))
					.items(namesWall)
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {

							// Saves the choice, sends the wallpaper both the file name and its
							// index, then updates the preview to the same file.
							Config.setCurrentWallName(getApplicationContext(), files[i]);
							Intent in = new Intent();
							in.putExtra(getString(R.string.extra),files[i]);
							in.putExtra(getString(R.string.extra1), i);
							sendBroadCastReceiver(mWallService.getActionChangeBg(getApplicationContext()), in);

							mAdHelper.displayInterstitial();
							setGifImage(files[i]);
						}
					})
					.positiveText(android.R.string.cancel)
					.show();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs whether or not the dialog opened and before any choice is made, so a later pick
		// requests a second interstitial.
		mAdHelper.displayInterstitial();
	}

	void wallpaperEffect(){
		new MaterialDialog.Builder(this)
				.title(getString(R.string.wallpaper_effect))
				.items(R.array.wallpaper_effect)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
						Intent in = new Intent();
						int kind;
						// Maps the list position to an effect: 0 is fireflies, 1 is rain and any
						// other position is none, so the entries in R.array.wallpaper_effect must
						// keep this order.
						if(i==0){
							kind = KindEffect.FIREFLIES.getSchema();
						} else if(i == 1){
							kind = KindEffect.RAIN.getSchema();
						}else {
							kind = KindEffect.NONE.getSchema();
						}
						Config.setCurrentEffect(getApplicationContext(), kind);
						// Reads the summary back from Config after saving, so the text shows the
						// stored effect.
						mSumWallEffect.setText(Config.getWallpaperEffectText(getApplicationContext()));
						in.putExtra(getString(R.string.extra),kind);
						sendBroadCastReceiver(mWallService.getActionChangeWallEffect(getApplicationContext()), in);
						mAdHelper.displayInterstitial();
					}
				})
				.positiveText(android.R.string.cancel)
				.show();

		mAdHelper.displayInterstitial();

	}

	@Override
	public void initial() {
		mImgLoader = new ImageLoaderHelper(this);
		mImgView = (GifImageView) findViewById(R.id.imgview);

		mContentWrapper = (ViewGroup) findViewById(R.id.content_wrapper);
		mSwitch = (Switch) findViewById(R.id.btn_switch);

		mSumWallEffect = (TextView) findViewById(R.id.sum_wall_effect);
		mSumWallEffect.setText(Config.getWallpaperEffectText(getApplicationContext()));

		findViewById(R.id.btn_auto_change_bg).setOnClickListener(this);
		findViewById(R.id.btn_set_livewall).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_more_live).setOnClickListener(this);
		findViewById(R.id.btn_how_to_use).setOnClickListener(this);
		findViewById(R.id.btn_change_bg).setOnClickListener(this);
		findViewById(R.id.btn_wall_effect).setOnClickListener(this);

		// The switch starts from the stored flag, and toggleChangeBg keeps the two in step
		// afterwards.
		mSwitch.setChecked(Config.isAutoChangeBg(this));
		mAdHelper = new AdsHelper(this, false);
		initAsset();
		initWallpaperService();
		// mViews must exist before loadSavedAction, which adds to it through renderAction.
		mViews = new ArrayList<>();
		ServerApi api = new ServerApi();
		// Saved actions are rendered first so the list appears without waiting for the server; a
		// failure here is only logged.
		try {
			loadSavedAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		api.loadActions(this, new TaskCallBack.SimpleTaskCallback<List<ActionInfo>>() {
			@Override
			public void onSuccess(List<ActionInfo> actionInfos) {
				try {
					// If nothing was rendered from the saved list, the server actions are added
					// fresh; otherwise updateAction reuses the existing views. A null list leaves
					// the screen unchanged.
					if(actionInfos!=null&&mViews.size() == 0){
						for (ActionInfo ai: actionInfos){
							renderAction(ai);
						}
					}else if(actionInfos!=null&&mViews.size()!=0){
						updateAction(actionInfos);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(Throwable exception) {
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	public void loadSavedAction(){
		String listAction = Config.getListAction(this);
		// With no saved list, nothing is rendered and the server result fills the screen.
		if (!TextUtils.isEmpty(listAction)) {
			List<ActionInfo> list = ServerApi.parseJsonToActions(listAction);
			for (ActionInfo ai : list) {
				renderAction(ai);
			}
		}
	}

	public void renderAction(ActionInfo ai){
		// Inflated without a parent, then added both to mContentWrapper and to mViews, at the same
		// index as its action.
		View v = LayoutInflater.from(this).inflate(R.layout.view_action, null);
		inflateLayout(v, ai);
		mViews.add(v);
		mContentWrapper.addView(v);
	}

	// Reuses the existing action views, removing or adding views when the count differs
	public void updateAction(List<ActionInfo> actions){
		int size = mViews.size();
		int sizeAction = actions.size();
		// min picks the case. With equal counts, every view is refilled. With fewer actions, the
		// first sizeAction views are refilled and the rest are removed from the layout. With more
		// actions, the existing views are refilled and the extra actions are rendered. For
		// example, 3 views and 5 actions refill views 0 to 2 and render actions 3 and 4.
		int min = Math.min(size, sizeAction);
		if(min==size&&min==sizeAction){
			for(int i=0; i<min; i++){
				View v = mViews.get(i);
				inflateLayout(v, actions.get(i));
			}
		}else if(min==sizeAction){
			for(int i=0; i< size; i++){
				if(i>=sizeAction) {
					mContentWrapper.removeView(mViews.get(i));
				}else{
					View v = mViews.get(i);
					inflateLayout(v, actions.get(i));
				}
			}

		}else if(min==size){
			for(int i=0; i<sizeAction; i++){
				if(i>=size){
					renderAction(actions.get(i));
				}else{
					View v = mViews.get(i);
					inflateLayout(v, actions.get(i));
				}
			}
		}

	}

	public void inflateLayout(View v, final ActionInfo ai){
		TextView textview = (TextView) v.findViewById(R.id.txt_title);
		TextView subtitle = (TextView) v.findViewById(R.id.txt_subtitle);

		textview.setText(ai.getTitle());

		// On a reused view, this replaces the old listener, so the button opens the new action's
		// package.
		v.findViewById(R.id.btn_customaction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppPkgName(ai.getPkgName());
			}
		});

		// The subtitle is set and made visible only when the action has one.
		if(!TextUtils.isEmpty(ai.getSubTitle())){
			subtitle.setText(ai.getSubTitle());
			subtitle.setVisibility(View.VISIBLE);
		}
	}
	public void initWallpaperService(){
		mWallService = new GIFWallpaperService();
	}
	private void initAsset() {
		AssetManager assets = getAssets();
		try {
			String[] mWallAssets = assets.list("wallpapers");
			// With a single wallpaper there is nothing to choose, so the change-background button
			// and its divider line are hidden.
			boolean isHideChangeBg = mWallAssets.length == 1 ;
			findViewById(R.id.btn_change_bg).setVisibility(isHideChangeBg ? View.GONE : View.VISIBLE );
			findViewById(R.id.line_changebg).setVisibility(!isHideChangeBg ? View.VISIBLE : View.GONE);
			String[] mWallDisplay = new String[mWallAssets.length];
			for (int i = 0; i < mWallAssets.length; i++) {
				mWallDisplay[i] = "Wallpaper " + (i + 1);
			}
			// With an empty folder, indexing [0] throws and the catch below skips the rest, so no
			// preview is set.
			Config.setFirstWallpaperName(this, mWallAssets[0]);
			// Falls back to the first file when no name is saved or when getBitmapFromAsset
			// returns null for the saved name.
			if (TextUtils.isEmpty(Config.getCurrentWallName(this)) || (getBitmapFromAsset(getAssets(), Config.getCurrentWallName(this)) == null)) {
				Config.setCurrentWallName(this, mWallAssets[0]);
			}
			setGifImage(Config.getCurrentWallName(getApplicationContext()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGifImage(String name) {
		try {
			// Names are relative to the wallpapers folder in assets.
			gifDrawble = new GifDrawable(getAssets(), "wallpapers/"+name);
			mImgView.setImageDrawable(gifDrawble);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmapFromAsset(AssetManager assetManager, String wallpaperName) {
		return BitmapUtils.getBitmapFromAsset(assetManager, "wallpapers/" + wallpaperName);
	}

	public void sendBroadCastReceiver(String action, Intent in){
		// Replaces any action already on the intent, so callers pass one with only extras.
		in.setAction(action);
		sendBroadcast(in);
	}

	protected void setWallpapers(Context context, Class<?> clazz){
		Intent i = new Intent();
		try {
			// Above API level 15 the preview opens for this package's component; older levels, or
			// any exception while building it, fall back to the generic live wallpaper chooser.
			if (android.os.Build.VERSION.SDK_INT > 15) {
				i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				String c = clazz.getCanonicalName();
				i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context.getPackageName(), c));
			} else {
				i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		startActivityForResult(i, 0);
		mAdHelper.displayInterstitial();
	}

	@Override
	public void onClick(View v) {

		// Taps on any id not listed here are ignored.
		if(v.getId() == R.id.btn_how_to_use){
			openHelp();
		}else if(v.getId() == R.id.btn_set_livewall){
			setLiveWall();
		}else if(v.getId() == R.id.btn_more_live){
			openMoreLive();
		}else if(v.getId() == R.id.btn_auto_change_bg){
			toggleChangeBg();
		}else if(v.getId() == R.id.btn_change_bg){
			changeBg();
		}else if(v.getId() == R.id.btn_share){
			share();
		}else if(v.getId() == R.id.btn_wall_effect){
			wallpaperEffect();
		}


	}
}
