/*
 * Lists the .mja archives in the skin folder, checks each one by extracting and reading its
 * setting.xml, and installs a chosen one by unzipping it into a new skin directory named from the
 * current time. The adapter builds one row per archive, validates it while binding to pick the
 * name colour, and gives each row install and delete listeners. Install shows the progress dialog
 * built in onCreateDialog, then runs UnzipTask on an IO thread; the task validates again,
 * extracts, saves the skin info and returns a status code. onPostExecute turns that code into a
 * toast and either deletes the new directory or runs the follow-up chosen by the "from" extra.
 */
package com.dradenix.skinshop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.bus.Bus;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinInstallEvent;
import com.dradenix.skinshop.entiy.SkinSettingInfo;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SkinInstallerActivity extends SkinBaseFragmentActivity {

	/**
	 * Keeps a row's child views on the row's tag, so recycled rows skip findViewById.
	 */
	private static class Holder{
		public TextView nameView;
		public Button deleteButton;
		public Button installButton;
	}
	/**
	 * Status codes returned by validateSkinFile and UnzipTask; onPostExecute matches their values
	 * 1, -1, -2 and -3 literally, and 0 or any other value falls to its default branch.
	 */
	public static final Integer VALIDATE_ERROR = 0;
    public static final Integer VALIDATE_SUCESS = 1;
    public static final Integer VALIDATE_ERROR_VERSION = -1;
    public static final Integer VALIDATE_ERROR_MAC = -2;
    public static final Integer VALIDATE_ERROR_MAC_NULL = -3;
	/**
	 * Bare file names, not paths, which row positions index into; the list is replaced whole by
	 * listSkinFiles after a delete.
	 */
	private List<String> skinFileNames;
	/**
	 * Holds the same path as skinDirectory; this one builds archive paths and the other is what
	 * gets listed.
	 */
	private String skinDirPrefix;
	private String skinDirectory;
	private ProgressDialog progressDialog;
	/**
	 * Stays -1 when no "from" extra arrives; after a successful install, 1 posts a
	 * SkinInstallEvent and 0 opens SkinSelectorActivity.
	 */
	private int fromSource = -1;
	private class InstallListener implements View.OnClickListener{
		private final int position;
		public InstallListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
	        if(!Util.isClickIntervalPassed()){
	        	return;
	        }
			// showDialog(0) calls onCreateDialog on first use, and that is what assigns
			// progressDialog, which UnzipTask later updates and dismisses.
			if(isFinishing()==false)
				showDialog(0);
			new UnzipTask(position).execute(ThreadType.IO_THREAD);
		}
	}
	
	
	private class UnzipTask extends MJAsyncTask<Void, Void, Integer>{
		private String zipPath = "";
		private String targetDir = "";
		private final String position;
		private String dateDirName = "";
		public UnzipTask(int position) {
			super(ThreadPriority.NORMAL);
			// Resolves the file name now, on the UI thread, so the archive being installed is
			// fixed when the task is built; the field called position holds this name.
			String fileName = skinFileNames.get(position);
			zipPath = skinDirPrefix+fileName;
			this.position = fileName;
			
			Date date = new Date();
			// The ten-digit month-day-hour-minute-second name becomes both the extraction folder
			// and the key passed to saveSkinInfo, so two installs started within the same second
			// get the same dateDirName.
			dateDirName = Util.formatDate(date, "MMddHHmmss");
			File dir = SkinFolder.getSkinDir(SkinInstallerActivity.this, dateDirName);
			targetDir =  dir.getAbsolutePath();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressDialog is null if showDialog was skipped because the activity was finishing.
			if(progressDialog!=null){
				progressDialog.setMessage(getResources().getString(
						R.string.skin_copying));
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			InputStream is = null;
			OutputStream out = null;
			ZipFile zipFile = null;
			try {
				// Opening the archive first means a missing or unreadable file throws here and
				// comes back as VALIDATE_ERROR.
				zipFile = new ZipFile(new File(zipPath));
				File targetDirFile = new File(targetDir);
				// The folder is created before validation, so a rejected skin still leaves a
				// folder for onPostExecute to delete.
				if (!targetDirFile.exists()) {
					targetDirFile.mkdirs();
				}
				// Any code other than success skips extraction and is returned as is.
				int result = validateSkinFile(position);
				if (result == VALIDATE_SUCESS) {
					// The trailing separator keeps sibling names out: with target /a/b and an
					// entry resolving to /a/bx/f, "/a/bx/f" starts with "/a/b" but not with
					// "/a/b/".
					String targetDirCanonical = targetDirFile.getCanonicalPath() + File.separator;
					for (Enumeration entries = zipFile.entries(); entries
							.hasMoreElements();) {
						ZipEntry entry = (ZipEntry) entries.nextElement();
						String targetFileName = targetDir+ File.separator
								+ entry.getName();
						// entry names are re-read as GB2312
						targetFileName = new String(
								targetFileName.getBytes("8859_1"), "GB2312");
						File targetFile = new File(targetFileName);
						// skip entries that would land outside the target directory
						if (!targetFile.getCanonicalPath()
								.startsWith(targetDirCanonical)) {
							continue;
						}
						// Directory entries only create the folder; no stream is opened for them.
						if (entry.isDirectory()) {
							targetFile.mkdirs();
							continue;
						}
						is = zipFile.getInputStream(entry);
						// Parent folders are created here because an archive may list a file
						// before, or without, its folder entry.
						if (!targetFile.exists()) {
							File parent = targetFile.getParentFile();
							if (!parent.exists()) {
								parent.mkdirs();
							}
							targetFile.createNewFile();
						}
						out = new FileOutputStream(targetFile);
						int len = 0;
						byte[] buffer = new byte[8*1024];
						// Copies in 8 KB chunks until read returns -1 at the end of the entry.
						while ((len = is.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						// Streams are closed after each entry; the finally block only sees the
						// last pair if an exception cuts the loop short.
						is.close();
						out.close();
					}
					// Runs only after every entry has been written, so the saved skin info names a
					// fully extracted folder.
					SkinUtil.saveSkinInfo(AppDelegate.getAppContext(), dateDirName);
				}
				return result;
			} catch (Exception e) {
				return VALIDATE_ERROR;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
				}
				try {
					if (zipFile != null) {
						zipFile.close();
					}
				} catch (Exception e) {
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(SkinInstallerActivity.this, R.string.install_skin_package_ok,
						Toast.LENGTH_SHORT).show();
				// The activity finishes first; the bus events and the optional start of the
				// selector are then issued from its context.
				finish();
                String eventName = BusEvent.SKIN_DOWNLOAD_SUCCESS.name();
                // Posted on every success, whatever fromSource is.
                Bus.getInstance().postNamed(eventName, eventName);
                if(fromSource == 1){
                    Bus.getInstance().post(new SkinInstallEvent());
                }else if(fromSource == 0){
                    Intent intent = new Intent(SkinInstallerActivity.this, SkinSelectorActivity.class);
                    intent.putExtra("isFromWeatherSettingDirect",true);
                    startActivity(intent);
                }
				break;
			case -1:
				progressDialog.dismiss();
				Toast.makeText(SkinInstallerActivity.this, R.string.skin_tool_62_up,
						Toast.LENGTH_LONG).show();
				// Each failure branch removes the new target folder and ignores errors from the
				// delete.
				try {
					Util.deleteDirectory(targetDir);
				} catch (Exception e) {
				}
				break;
			case -2:
				progressDialog.dismiss();
				Toast.makeText(SkinInstallerActivity.this, R.string.skin_tool_validate_error_mac,
						Toast.LENGTH_LONG).show();
				try {
					Util.deleteDirectory(targetDir);
				} catch (Exception e) {
				}
				break;
			case -3:
				progressDialog.dismiss();
				Toast.makeText(SkinInstallerActivity.this, R.string.skin_tool_validate_error_mac_null,
						Toast.LENGTH_LONG).show();
				try {
					Util.deleteDirectory(targetDir);
				} catch (Exception e) {
				}
				break;
			default:
				progressDialog.dismiss();
				Toast.makeText(SkinInstallerActivity.this,
						R.string.install_skin_fail,
						Toast.LENGTH_SHORT).show();
				try {
					Util.deleteDirectory(targetDir);
				} catch (Exception e) {
				}
				break;
			}
		}
		
	}
	
	
	
	/**
	 * Only shows a toast; loading carries on whether or not storage is mounted.
	 */
	private void checkSdcardMounted() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getResources().getString(
					R.string.dialog_failed_to_load_sdcard), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Keeps plain files whose names end in ".mja" and are longer than four characters: "a.mja" is
	 * kept, ".mja" is not, and "b.MJA" is not, since endsWith is case-sensitive. If list() returns
	 * null the loop throws, and the catch returns the empty list.
	 */
	private List<String> listSkinFiles(String parentPath) {
		List<String> names = new ArrayList<String>();
		try {
			File parent = new File(parentPath);
			String[] childs = parent.list();
			for (String c : childs) {
				String fileFulPath = parentPath+"/"+c;
				File child = new File(fileFulPath);
				if (child.isFile()) {
					if(c.length()>4&&c.endsWith(".mja")){
						names.add(c);
					}
				}
			}
		} catch (Exception e) {
		}
		return names;
	}

	private void initSkinDirectory() {
		skinDirPrefix = FilePathUtil.getSkinPath() + "/";
		skinDirectory = FilePathUtil.getSkinPath() + "/";
		// The folder is listed before it is created, so on first run the list is empty.
		skinFileNames = listSkinFiles(skinDirectory);
		try {
			File file = new File(skinDirectory);
			if(!file.exists()){
				file.mkdirs();
			}
			// An empty .nomedia file is written in the skin folder.
			File nomedia = new File(skinDirPrefix + ".nomedia");
			if (!nomedia.exists()) {
				nomedia.createNewFile();
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Checks one archive by copying its setting.xml into the "temp" cache folder, parsing it
	 * through readSettingInfo("temp", "temp") and deleting the copy; the checks then run in order:
	 * missing entry, unreadable or old version, empty title, device id mismatch.
	 */
	private int validateSkinFile(String skinFileName) {
		InputStream is = null;
		OutputStream os = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(new File(skinDirPrefix
					+ skinFileName));
			for (Enumeration entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// The name must match exactly, so a setting.xml inside a subfolder is not found
				// and the result is VALIDATE_ERROR.
				if ("setting.xml".equals(entry.getName())) {
					is = zipFile.getInputStream(entry);
					break;
				}
			}
			if (is == null) {
				return VALIDATE_ERROR;
			}
			String fileName = SkinFolder.getCacheSkinFolder(this,"temp").getAbsolutePath()+File.separator+"setting.xml";
			String targetFileName = new String(fileName.getBytes("8859_1"), "GB2312");
			File targetFile = new File(targetFileName);
			if (!targetFile.exists()) {
				File parent = targetFile.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				targetFile.createNewFile();
			}
			os = new FileOutputStream(targetFile);
			int len = 0;
			byte[] buffer = new byte[8*1024];
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			
			SkinSettingInfo skinSettingInfo = null;
				skinSettingInfo = SkinUtil.readSettingInfo("temp", "temp");
			
			targetFile.delete();
			if (skinSettingInfo == null) {
				return VALIDATE_ERROR_VERSION;
			}
			// A version of 6.1 returns -1, while 6.2 passes.
			if (skinSettingInfo.version < 6.2f) {
				return VALIDATE_ERROR_VERSION;
			}
			// An empty title returns -3 before any comparison with the device id.
			if(Util.isNullOrEmpty(skinSettingInfo.title)){
				return VALIDATE_ERROR_MAC_NULL;
			}
			// Rejects only when the device id is non-empty, differs from the title ignoring case,
			// and is not flagged by isFakeMacAddress; id "ab12" with title "AB12" passes, and an
			// empty id accepts any title.
			if (!TextUtils.isEmpty(Util.getDeviceId())&&!TextUtils.isEmpty(skinSettingInfo.title)&&!Util.getDeviceId().toUpperCase().equals(skinSettingInfo.title.toUpperCase())&&!Util.isFakeMacAddress(Util.getDeviceId())) {
				MJLogger.info("SkinInstallerActivity", "phone:"+Util.getDeviceId()+"***skin:"+skinSettingInfo.title);
				return VALIDATE_ERROR_MAC;
			}
			
			return VALIDATE_SUCESS;

		} catch (Exception e) {
			// Any read or parse exception maps to VALIDATE_ERROR.
			return VALIDATE_ERROR;
		}finally{
			try{
				if(is!=null){
					is.close();
				}
			}catch(IOException e){
			}
			try{
				if(os!=null){
					os.close();
				}
			}catch(IOException e){
			}
			try{
				if(zipFile!=null){
					zipFile.close();
				}
			}catch(IOException e){
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		private class DeleteListener implements View.OnClickListener{
			private final int position;
			private String filePath;
			public DeleteListener(int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
		        if(!Util.isClickIntervalPassed()){
		        	return;
		        }
				// Deletes the archive, lists the folder again from disk and refreshes the list, so
				// every row is bound again with fresh positions.
				String name = skinFileNames.get(position);
				filePath = skinDirPrefix+name;
				Util.deleteFile(new File(filePath));
				skinFileNames = listSkinFiles(skinDirectory);
				notifyDataSetChanged();
			}
		}
		
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return skinFileNames.size();
		}

		@Override
		public Object getItem(int position) {
			return skinFileNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SkinInstallerActivity.this).inflate(
						R.layout.skin_install_from_sd_item, parent, false);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.skin_install_name);
				holder.deleteButton = (Button) convertView
						.findViewById(R.id.skin_btn_delete);
				holder.installButton = (Button) convertView
						.findViewById(R.id.skin_btn_install);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String name = skinFileNames.get(position);
			// Each bind opens the archive and writes and parses the temp setting.xml on the UI
			// thread; any code other than success colours the name red.
			int validate = validateSkinFile(name);
			if(validate==VALIDATE_SUCESS){
				holder.nameView
						.setTextColor(DeviceTool.getColorFromContext(SkinInstallerActivity.this, R.color.rc_detailtitle));
			}else{
				holder.nameView
						.setTextColor(DeviceTool.getColorFromContext(SkinInstallerActivity.this, R.color.warning_red));
			}
			holder.nameView.setText(name);
			// New listeners are set on every bind, so a recycled row acts on its current position.
			holder.installButton.setOnClickListener(new InstallListener(position));
			holder.deleteButton.setOnClickListener(new DeleteListener(position));
			return convertView;
		}

	}

	@Override
	protected void setupTitleBar() {
		this.findTitleBar();
		this.titleBar.setTitleText(R.string.Setting_desktop_InstallSkin_sdcard);
	}

	@Override
	protected void initData() {
        if(getIntent() != null){
            fromSource = getIntent().getIntExtra("from", -1);
        }
	}

	@Override
	protected void initView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
		ListView skinListView = (ListView) findViewById(R.id.skin_listview);
		// The footer is added before setAdapter, which older platform versions require.
		skinListView.addFooterView(inflater.inflate(R.layout.footer_list_skininstaller, null));
		skinListView.setDividerHeight(0);
		skinListView.setBackgroundColor(0xFFECEEF4);
		skinListView.setSelector(R.color.transparent);
		skinListView.setAdapter(new MyAdapter());
		
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.skin_from_local_layout);
		checkSdcardMounted();
		// Fills skinFileNames, which MyAdapter reads for its count and rows.
		initSkinDirectory();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int d) {
		// Builds the same dialog whatever id is passed; it can be cancelled, and cancelling only
		// hides it while the task keeps running.
		progressDialog = new ProgressDialog(SkinInstallerActivity.this, R.style.myDialogTheme);
		progressDialog.setMessage(getResources()
				.getString(R.string.skin_loading));
		progressDialog.setTitle(getResources().getString(
				R.string.install_skin));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
    @Override
    protected void bindListeners() {
    }

}
