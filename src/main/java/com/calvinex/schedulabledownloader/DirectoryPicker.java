package com.calvinex.schedulabledownloader;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder picker started by preference with the extra startDir; an empty startDir opens the
 * external storage folder. The first row returns the folder shown as the extra chosenDir with
 * RESULT_OK, the second goes up, and the rest are the folders under it.
 */
public class DirectoryPicker extends ListActivity {
	File dir;
	ArrayList<String> alstNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String strStartDir = getIntent().getStringExtra("startDir");
		if (strStartDir == null || strStartDir.equals("")) {
			showDir(Environment.getExternalStorageDirectory());
		} else {
			showDir(new File(strStartDir));
		}
	}

	void showDir(File newDir) {
		dir = newDir;
		setTitle(dir.getAbsolutePath());
		alstNames.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) alstNames.add(file.getName());
			}
		}
		Collections.sort(alstNames);
		alstNames.add(0, "[CHOOSE THIS FOLDER]");
		alstNames.add(1, "..");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, alstNames));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position == 0) {
			Intent intent = new Intent();
			intent.putExtra("chosenDir", dir.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		} else if (position == 1) {
			if (dir.getParentFile() != null) showDir(dir.getParentFile());
		} else {
			showDir(new File(dir, alstNames.get(position)));
		}
	}
}
