/*
 * Backs a grid of files described as JSON entries. Each entry has a name, a type, a url and
 * optional thumbnail URLs. Extended info (thumburl, size) is kept separately, keyed by file name,
 * and filled in through addFileExt. When getView binds a file that has no extended info yet, it
 * calls W18DVToolApi.getFileExtInfos to request it. Selection is held as a list of entries matched
 * by name, and only files with extended info can be selected. Edit mode shows a selected or
 * unselected marker on each cell.
 */
package com.mimevex.dv2.view.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.weapons18.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileGridViewAdapter extends BaseAdapter {

	private final String TAG = "FileGridViewAdapter";

	private LayoutInflater inflater;

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Entries shown in the grid; setgListFile turns a null array into an empty one.
	 */
	private JSONArray gListFile;
	/**
	 * Map from file name to extended info. It is created in the constructor and replaced per name
	 * by addFileExt.
	 */
	private Map<String, JSONObject> gListFileExt;
	/**
	 * Selected entries, which are the same JSONObject instances taken from gListFile; lookups
	 * compare only the "name" field.
	 */
	private List<JSONObject> gListFileSelected;

	/**
	 * Local directory that getSelectedSize checks for files that already exist.
	 */
	private String gFileDirPath;

	private boolean isEdit = false;

	/**
	 * Refreshes the grid so getView shows or hides the selection markers.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Neither the selection nor the extended info is cleared here, and the grid is not refreshed.
	 */
	public void setgListFile(JSONArray listFile) {
		gListFile = listFile;

		if (gListFile == null) {
			gListFile = new JSONArray();
		}

		if (gListFileSelected == null) {
			gListFileSelected = new ArrayList<JSONObject>();
		}
	}

	/**
	 * The grid is redrawn only when there was something to remove.
	 */
	public void clearExtInfo() {
		if (gListFileExt != null && gListFileExt.size() > 0) {
			gListFileExt.clear();
			notifyDataSetChanged();
		}
	}

	public void cleargSelectedInfo() {
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			gListFileSelected.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the selection count after the toggle. An index outside gListFile makes get throw
	 * JSONException, which is caught, and the unchanged count is returned.
	 */
	public int addFileSelected(int position) {

		try {
			JSONObject obj = (JSONObject) gListFile.get(position);
			String name = obj.getString("name");

			// Acts as a toggle: a second tap on a selected file removes it, matched by name, since
			// a reloaded list holds other JSONObject instances.
			if (isIngListFileSelected(name)) {
				// Walks backwards so that removing an element does not shift entries that are
				// still to be checked; every entry with the matching name is dropped.
				for (int i = gListFileSelected.size() - 1; i >= 0; i--) {
					if (gListFileSelected.get(i).getString("name").equals(name))
						gListFileSelected.remove(i);
				}
			} else {
				// only files whose extended info has been loaded can be selected
				if (gListFileExt != null && gListFileExt.get(name) != null) {
					gListFileSelected.add(obj);
				}
			}

			notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return gListFileSelected.size();
	}

	/**
	 * Replaces the selection with each entry that has extended info. For example, 5 files with
	 * info for 3 gives a result of 3. An empty list returns 0 and leaves the old selection
	 * untouched. A JSONException part-way through keeps the entries already added.
	 */
	public int selectAll() {

		if (gListFile != null && gListFile.length() > 0) {

			gListFileSelected.clear();

			try {
				for (int i = 0; i < gListFile.length(); i++) {
					JSONObject obj = gListFile.getJSONObject(i);

					String name = obj.getString("name");
					if (gListFileExt != null) {
						if (gListFileExt.get(name) == null)
							continue;
						gListFileSelected.add(obj);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			notifyDataSetChanged();
		} else {
			return 0;
		}

		return gListFileSelected.size();
	}

	/**
	 * Clears without the size check that the other clear methods make.
	 */
	public int selectNone() {
		gListFileSelected.clear();
		notifyDataSetChanged();
		return 0;
	}

	public int getSelectedCnt() {
		int cnt = 0;
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			cnt = gListFileSelected.size();
		}
		return cnt;
	}

	/**
	 * Adds up the "size" field from the extended info of the selected files. If needCheck is set,
	 * it skips any file found at gFileDirPath/name. For example, with sizes 1000 and 2500 where
	 * the second exists locally, needCheck true gives 1000 and false gives 3500.
	 */
	public long getSelectedSize(boolean needCheck) {
		long size = 0;
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for (int i = 0; i < gListFileSelected.size(); i++) {
					JSONObject obj = gListFileSelected.get(i);

					String name = obj.getString("name");

					JSONObject objExt = gListFileExt.get(name);
					if (objExt != null) {
						// skip files that already exist locally
						if (needCheck) {
							String dstPathFull = gFileDirPath + File.separator + name;
							File f = new File(dstPathFull);
							if (f.exists())
								continue;
						}

						// getInt limits each size to int range, but the running total is a long.
						int res = objExt.getInt("size");
						size += res;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * Linear scan by name; a JSONException stops the scan and the result is false.
	 */
	public boolean isIngListFileSelected(String name) {
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for (int i = 0; i < gListFileSelected.size(); i++) {
					JSONObject obj = gListFileSelected.get(i);
					String _name = obj.getString("name");
					if (_name.equals(name)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns the first selected entry with this name, or null.
	 */
	private JSONObject getFileSelected(String name) {
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for (int i = 0; i < gListFileSelected.size(); i++) {
					JSONObject obj = gListFileSelected.get(i);
					String _name = obj.getString("name");
					if (_name.equals(name)) {
						return obj;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Unlike the public overload, this adds the first entry whose name matches without checking
	 * for extended info or duplicates. It returns the new count, or -1 if no entry matches.
	 */
	private int addFileSelected(String name) {
		if (gListFile != null && gListFile.length() > 0) {
			try {
				for (int i = 0; i < gListFile.length(); i++) {
					JSONObject obj = (JSONObject) gListFile.get(i);

					String _name = obj.getString("name");
					if (_name.equals(name)) {
						gListFileSelected.add(obj);
						return gListFileSelected.size();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * Replaces any earlier info for the name. It does not redraw the grid, so a bound cell keeps
	 * its placeholder until the next refresh.
	 */
	public void addFileExt(String name, JSONObject obj) {

		if (gListFileExt == null)
			return;

		if (gListFileExt.containsKey(name)) {
			gListFileExt.remove(name);
		}
		gListFileExt.put(name, obj);
	}

	/**
	 * Counts entries whose "type" is "photo". An entry without a type throws JSONException, and
	 * the count reached so far is returned.
	 */
	public int getCntFileSelectedPhoto() {
		int photo_cnt = 0;
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for (int i = 0; i < gListFileSelected.size(); i++) {
					JSONObject obj = gListFileSelected.get(i);
					if (obj.getString("type").equals("photo")) {
						photo_cnt++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return photo_cnt;
	}

	/**
	 * Same as the photo count, but for entries whose type is "video".
	 */
	public int getCntFileSelectedVideo() {
		int video_cnt = 0;
		if (gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for (int i = 0; i < gListFileSelected.size(); i++) {
					JSONObject obj = gListFileSelected.get(i);
					if (obj.getString("type").equals("video")) {
						video_cnt++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return video_cnt;
	}

	/**
	 * Builds the loader options: the default image is shown while loading, for an empty URI and on
	 * failure. Images are cached in memory and on disk, and the corner radius is 0.
	 */
	public FileGridViewAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_default_img)
				.showImageForEmptyUri(R.drawable.list_default_img).showImageOnFail(R.drawable.list_default_img)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0)).build();

		gListFileExt = new HashMap<String, JSONObject>();

		if (gListFileSelected == null) {
			gListFileSelected = new ArrayList<JSONObject>();
		}
	}

	@Override
	public int getCount() {
		if (gListFile == null)
			return 0;

		return gListFile.length();
	}

	@Override
	public Object getItem(int position) {

		if (gListFile != null && gListFile.length() > 0) {
			try {
				return gListFile.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Every item reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the recycled cell and its cached holder, resets the state left over from the previous
	 * file, then binds this entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_filegridview_item, null);
			childHolder = new ChildViewHolder();

			childHolder.item_bg = convertView.findViewById(R.id.item_bg);
			childHolder.item_content = convertView.findViewById(R.id.item_content);

			childHolder.item_img = convertView.findViewById(R.id.item_img);

			childHolder.item_selected = convertView.findViewById(R.id.item_selected);

			childHolder.item_videotag = convertView.findViewById(R.id.item_videotag);

			childHolder.item_file_name = convertView.findViewById(R.id.item_file_name);
			childHolder.item_file_size = convertView.findViewById(R.id.item_file_size);

			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		// Sizes are applied on every bind from GlobalParams, so both recycled and new cells match
		// the current item width.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GlobalParams.ALBUM_ITEM_WIDTH,
				GlobalParams.ALBUM_ITEM_WIDTH);
		childHolder.item_bg.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) childHolder.item_content.getLayoutParams();
		layoutParams.width = GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
		layoutParams.height = GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
		childHolder.item_content.setLayoutParams(layoutParams);

		if (gListFile != null && gListFile.length() > 0) {
			try {
				// The gTmp fields are shared by the whole adapter and are overwritten on each
				// bind, so they only hold the values of the cell bound last.
				gTmpObj = (JSONObject) gListFile.get(position);
				gTmpType = (String) gTmpObj.get("type");

				if (gTmpType.equals("video")) {
					childHolder.item_videotag.setVisibility(View.VISIBLE);
				} else {
					childHolder.item_videotag.setVisibility(View.GONE);
				}

				gTmpName = (String) gTmpObj.get("name");

				childHolder.item_file_name.setText(gTmpName);
				// The size text is hidden and the image reset, because a recycled cell may still
				// show another file's data.
				gTmpSizeStr = "";
				childHolder.item_file_size.setText(gTmpSizeStr);
				childHolder.item_file_size.setVisibility(View.GONE);

				childHolder.item_img.setImageResource(R.drawable.list_default_img);

				if (gListFileExt.containsKey(gTmpName)) {
					gTmpObjExt = gListFileExt.get(gTmpName);
					gTmpThumbUrl = gTmpObjExt.getString("thumburl");

					// The cast needs the "size" value to be an Integer; any other boxed type
					// throws ClassCastException, which the generic catch below handles. A size of
					// 0 leaves the text empty but visible.
					gTmpSize = (int) gTmpObjExt.get("size");
					if (gTmpSize > 0) {
						gTmpSizeStr = GlobalParams.fileSizeLongToString(gTmpSize);
					}
					childHolder.item_file_size.setText(gTmpSizeStr);
					childHolder.item_file_size.setVisibility(View.VISIBLE);

					// The thumbnail URL is treated as a local path and turned into a file URI.
					imageLoader.displayImage("file:///" + gTmpThumbUrl, childHolder.item_img, options);
				} else {
					childHolder.item_img.setBackground(context.getResources().getDrawable(R.drawable.list_default_img));
					// Each bind of a file that still lacks extended info sends a new request,
					// because nothing here records a pending one.
					gTmpUrl = gTmpObj.getString("url");

					// Optional thumbnail keys fall back to an empty string when absent.
					if (gTmpObj.has("url_thumb_pic")) {
						gTmpVideoThumbUrl = gTmpObj.getString("url_thumb_pic");
					} else {
						gTmpVideoThumbUrl = "";
					}

					if (gTmpObj.has("url_sec_video")) {
						gTmpSecVideoUrl = gTmpObj.getString("url_sec_video");
					} else {
						gTmpSecVideoUrl = "";
					}
					// request the extended info (thumbnail, size) for this file
					W18DVToolApi.getFileExtInfos(gTmpName, gTmpUrl, gTmpVideoThumbUrl, gTmpSecVideoUrl);
				}

				childHolder.item_content.setBackgroundColor(context.getResources().getColor(R.color.transparent));

				if (!this.isEdit) {
					childHolder.item_selected.setVisibility(View.GONE);
				} else {
					childHolder.item_selected.setVisibility(View.VISIBLE);
					childHolder.item_selected.setBackgroundResource(R.drawable.file_item_not_selected);
					// The marker is first set to unselected so that a recycled cell does not keep
					// another file's selected state.
					if (gListFileSelected != null && this.isIngListFileSelected(gTmpName)) {
						childHolder.item_selected.setBackgroundResource(R.drawable.file_item_selected);
					}
				}

				gTmpLocalUrl = gFileDirPath + File.separator + gTmpName;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				GLog.d("~~~~");
			}
		}

		return convertView;
	}

	/**
	 * Caches the child views of one cell so they are looked up only when the cell is inflated.
	 */
	public static class ChildViewHolder {
		private RelativeLayout item_bg;
		private RelativeLayout item_content;
		private ImageView item_img;
		private ImageView item_selected;
		private ImageView item_videotag;
		private TextView item_file_name;
		private TextView item_file_size;
	}

	/**
	 * Scratch fields written by getView; they carry no state that other methods read.
	 */
	File gTmpFileLocal;

	JSONObject gTmpObj;
	JSONObject gTmpObjExt;

	String gTmpName;
	String gTmpSizeStr;
	String gTmpType;
	String gTmpUrl;
	String gTmpLocalUrl;
	String gTmpThumbUrl;
	String gTmpVideoThumbUrl;
	String gTmpSecVideoUrl;
	int gTmpSize;

	/**
	 * These getters return the live objects, so any change a caller makes also changes what the
	 * adapter shows and counts.
	 */
	public JSONArray getgListFile() {
		return gListFile;
	}

	public Map<String, JSONObject> getgListFileExt() {
		return gListFileExt;
	}

	public List<JSONObject> getgListFileSelected() {
		return gListFileSelected;
	}

	/**
	 * Must be set before getSelectedSize(true) is called; otherwise the path checked begins with
	 * "null".
	 */
	public void setFileDirPath(String gFileDirPath) {
		this.gFileDirPath = gFileDirPath;
	}
}
