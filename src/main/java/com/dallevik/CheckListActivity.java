/*
 * Drives a store-visit checklist screen for one client. The client is given by the starting
 * intent. The user steps through categories: three fixed pseudo-categories with negative ids (-3,
 * -2, -1), then each real category from the group cursor. Each category has up to three pages:
 * photos, products and checks. Every step reloads the product and check cursors from DBHelper.
 * Those rows are seeded from the products and checklist tables the first time a client and
 * category pair has none. Checkbox and caption clicks write straight back through DBHelper. Photos
 * are taken with the camera app, recorded in the database before capture, and shown as cached
 * 400-pixel-high thumbnails that are decoded off the UI thread.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity's fields are shared by every inner holder, listener and adapter, which read and
 * reassign them directly instead of receiving copies. Any code that swaps a cursor must also reset
 * the adapter that reads it.
 */
public class CheckListActivity extends Activity {
	TextView clientName = null, clientName1 = null;
	ListView grid = null, grid_ch = null;
	GridView imgrid = null;
	TextView gridimg_if_empty = null;
	CheckListAdapter ch_adapter;
	FefoAdapter adapter;
	/**
	 * Current page within the category: 0 is photos, 1 is products and 2 is checks. The navigation
	 * buttons keep it inside 0..2 after each click.
	 */
	int page_index = 0;
	/**
	 * Values -3, -2 and -1 select the fixed pseudo-categories, and getCatId returns them unchanged
	 * as the category id. Any value of 0 or more means "use the row model_grp is on". It is
	 * clamped to 0, so past that point only the cursor position changes.
	 */
	int custom_category_id = -3;
	int client_id = -1;
	/**
	 * Set by the expired-checkbox listener just before it opens the context menu, so the FEFO
	 * entry screen gets the product that was ticked.
	 */
	int sel_product_id = 0;
	DBHelper helper = null;
	/**
	 * model holds product rows, model_ch holds check rows, model_grp holds the real categories and
	 * model_im holds photo rows. All four are replaced, not requeried, whenever the category
	 * changes.
	 */
	Cursor model = null, model_ch = null, model_grp = null, model_im = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or the layout
		// would inflate with the default theme.
		if (EsaleActivity.shp.getBoolean("black_style", false))
			setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checklist);

		this.setTitle("Чек-лист Т.Т.");
		helper = new DBHelper(this);

		imgrid = (GridView) findViewById(R.id.checklist_grid_img);
		imgrid.setOnItemClickListener(onGridImageItemClick);
		gridimg_if_empty = (TextView) findViewById(R.id.imggrid_if_empty);

		((Button) findViewById(R.id.checklist_new_photo))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The external storage state is checked first because the photo path and
						// the camera output both live on external storage.
						String state = Environment.getExternalStorageState();
						if (!Environment.MEDIA_MOUNTED.equals(state)) {
							Toast.makeText(CheckListActivity.this,
									"Вставьте SDCard (флешку).",
									Toast.LENGTH_LONG).show();
						} else {
							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							
							// Builds a relative folder from ca_num plus three slices of the
							// eight-digit value from helper.getDate(): 4, 2 and 2 digits. For
							// example, 12345678 gives "ca_num/1234/56/78/". A value with fewer
							// than eight digits would throw in substring.
							String photo_dir = EsaleActivity.ca_num + "/"
									+ Integer.toString(helper.getDate())
											.substring(0, 4)
									+ "/"
									+ Integer.toString(helper.getDate())
											.substring(4, 6)
									+ "/"
									+ Integer.toString(helper.getDate())
											.substring(6, 8) + "/";
							File fd = new File(
									Environment.getExternalStorageDirectory(),
									photo_dir);
							// The camera app cannot create missing folders, so the whole chain is
							// created up front. If it already exists, mkdirs simply returns false.
							fd.mkdirs();
							
							// The file name combines the client id and a time stamp from helper,
							// so photos of different clients in the same folder do not collide.
							File f = new File(
									Environment.getExternalStorageDirectory(),
									photo_dir + "photo"
											+ Integer.toString(client_id) + "_"
											+ helper.getTimeForPhoto() + ".jpg");
							String photo_path = f.getAbsoluteFile().toString();
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(f));
							// The photo row is stored before the camera returns. If the user
							// cancels, the row points at a file that never appears, and the next
							// refreshImageGrid deletes such rows.
							helper.addCheckListPhoto(
									Integer.toString(client_id), getCatId(), photo_path);
							mUri = Uri.fromFile(f);
							startActivityForResult(i, TAKE_PICTURE);
						}
					}
				});

		// The starting intent must carry extras, or getExtras returns null and this line throws. A
		// missing client_id key reads as 0.
		Bundle b = getIntent().getExtras();
		client_id = b.getInt("client_id");
		// client_id has to be set before loadGrp, because loadGrp calls loadSettings, which
		// queries and seeds rows for this client.
		loadGrp();
		// This call also runs when there are no real categories and loadGrp wires nothing. At that
		// point custom_category_id is still -3, so the photo grid shows the first pseudo-category.
		refreshImageGrid();
		// The header shows the client's name, read straight from the clients table by id.
		TextView h = (TextView) findViewById(R.id.checklist_header);
		h.setText(helper.getSQLforString("SELECT name FROM clients WHERE _id="
				+ Integer.toString(client_id)));

	}

	private static final int TAKE_PICTURE = 0;

	/**
	 * The grid is only refreshed when the capture succeeded. A cancelled capture leaves its orphan
	 * row until the next refresh prunes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				refreshImageGrid();
			}
			break;
		}
	}

	private Uri mUri;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the product list gets a menu entry. The check list is also registered for context
		// menus, but it gets no items here.
		if (v.getId() == R.id.checklist_product_grid) {
			menu.add(0, 0, 0, "Ввод ФЕФО остатка");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean res = false;

		// Item id 0 is the single entry added in onCreateContextMenu. It opens the FEFO entry
		// screen for the client and the product that sel_product_id holds at that moment.
		if (menuItem.getItemId() == 0) {

			Intent i = new Intent(this, CheckListFEFOActivity.class);
			i.putExtra("client_id", client_id);
			i.putExtra("product_id", sel_product_id);
			startActivity(i);

			res = true;
		} else {
			res = super.onContextItemSelected(menuItem);
		}
		return res;

	}

	/**
	 * Rebuilds the product list, the check list and the photo grid for the category that getCatId
	 * currently returns. The navigation handlers call it after every category change.
	 */
	private void loadSettings() {

		// product grid
		grid = (ListView) findViewById(R.id.checklist_product_grid);

		// moveToFirst is needed here because getCount is read right after the query.
		model = helper.getDocCheckListProductById(client_id, getCatId(), "");
		model.moveToFirst();
		// When this client has no product rows for the category, they are seeded once and the
		// query is repeated. After that, rows are never reseeded, so products flagged later are
		// not added. If the source table has no flagged products, nothing is inserted and the list
		// stays empty.
		if (model.getCount() == 0) {
			fillModel(getCatId());
			model = helper.getDocCheckListProductById(client_id, getCatId(), "");
		}
		// The new cursor is handed to the activity's lifecycle management, so it is deactivated
		// and requeried along with the activity.
		startManagingCursor(model);
		model.moveToFirst();

		grid = (ListView) findViewById(R.id.checklist_product_grid);
		adapter = new FefoAdapter(model);
		grid.setAdapter(adapter);

		// The context menu registration must be attached again each time, because the adapter and
		// cursor were replaced.
		registerForContextMenu(grid);

		// checklist grid

		model_ch = helper.getDocCheckListById(client_id, getCatId(), "");
		// Check rows are seeded the same way as products: once per client and category, from the
		// checklist rows whose prod_category_id matches.
		if (model_ch.getCount() == 0) {
			fillModelCh(getCatId());
			model_ch = helper.getDocCheckListById(client_id, getCatId(), "");
		}

		grid_ch = (ListView) findViewById(R.id.checklist_grid);
		ch_adapter = new CheckListAdapter(model_ch);
		grid_ch.setAdapter(ch_adapter);
		// The photo grid is refreshed as well, because photos are filtered by the same category
		// id.
		refreshImageGrid();
		registerForContextMenu(grid_ch);

	}

	/**
	 * Loads the photos for the client and current category, drops rows whose file is gone, then
	 * reloads and rebinds the grid.
	 */
	private void refreshImageGrid() {
		model_im = helper.getPhotoListByCheckListClientNum(client_id,
				getCatId());
		model_im.moveToFirst();
		startManagingCursor(model_im);
		// Steps through every row and deletes the database entry when the file is missing. This is
		// how captures that were cancelled or whose files were deleted get cleaned up.
		for (int i = 0; i < model_im.getCount(); i++) {
			File f = new File(helper.getPhotoListUri(model_im));
			if (!f.exists()) {
				helper.delPhotoById(model_im.getInt(0));
			}
			model_im.moveToNext();
		}
		// The query is run again because the deletes above have changed the rows. ImageAdapter
		// reads model_im directly, so the field must hold the fresh cursor.
		model_im = helper.getPhotoListByCheckListClientNum(client_id,
				getCatId());
		model_im.moveToFirst();
		imgrid.setAdapter(new ImageAdapter(this));
		// With no photos, the grid is hidden and a message is shown instead. The message tells the
		// user to insert storage only when external storage is not mounted.
		if (model_im.getCount() == 0) {
			gridimg_if_empty.setVisibility(View.VISIBLE);
			imgrid.setVisibility(View.GONE);
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				gridimg_if_empty
						.setText("Нет фото снимков. Вставьте SDCard (флешку).");
			} else {
				gridimg_if_empty.setText("Нет фото снимков.");
			}
		} else {
			gridimg_if_empty.setVisibility(View.GONE);
			imgrid.setVisibility(View.VISIBLE);
		}

	}

	private String getPageName() {
		return page_index == 0 ? "ФОТО" : page_index == 1 ? "ТОВАРЫ"
				: page_index == 2 ? "ПРОВЕРКА" : "";
	}

	/**
	 * Colours the caption by whether any check row of this client and category is marked
	 * cancelled. If the count comes back as "0", the background is white; otherwise it is yellow
	 * and a marker is appended to the category name. Callers set the caption text first, because
	 * the white branch leaves the text as it is.
	 */
	private void refreshIsCancelText() {
		if (helper.getSQLforString("SELECT COUNT(*) FROM doc_checklist WHERE is_cancel=1 AND client_id="
				+ Integer.toString(client_id)
				+ " AND category_id="
				+ Integer.toString(getCatId())).equals("0")) {
			((TextView) findViewById(R.id.checklist_caption))
					.setBackgroundColor(Color.WHITE);
		} else {
			((TextView) findViewById(R.id.checklist_caption))
					.setBackgroundColor(Color.YELLOW);
			((TextView) findViewById(R.id.checklist_caption))
					.setText(getCatName() + " ХХХХХХХ");
		}
	}

	/**
	 * Wires navigation and the cancel toggle only when the category cursor has rows. Otherwise the
	 * buttons stay inert and loadSettings never runs.
	 */
	private void loadGrp() {
		model_grp = helper.getDocCheckListGrp();
		if (model_grp.getCount() != 0) {
			// Navigation always restarts at the first pseudo-category, with model_grp on its first
			// row, ready for the step from -1 to 0.
			custom_category_id = -3;
			model_grp.moveToFirst();
			((TextView) findViewById(R.id.checklist_caption))
					.setText(getCatName());
			((Button) findViewById(R.id.checklist_next))
					.setOnClickListener(new View.OnClickListener() {
						// Next button. Trace starting at -3: page 0 goes to 1, which is skipped to
						// 2 because pseudo-categories have no product page. Page 3 then moves to
						// -2 on page 0. After -1, the id becomes 0 and the first real category
						// opens. Real categories use all three pages. Past page 2 of the last real
						// category, the result screen opens instead.
						public void onClick(View v) {
							page_index++;
							if (page_index > 2) {
								// Stepping past -1 clamps to 0 and rewinds model_grp, so the first
								// real category is the one loaded.
								if (custom_category_id < 0) {
									custom_category_id += 1;
									if (custom_category_id >= 0) {
										custom_category_id = 0;
									}
									model_grp.moveToFirst();
									page_index = 0;
									loadSettings();
								} else if (model_grp.isLast()) {
									page_index--;
									// mGallery is never used; only the intent starts the result
									// screen.
									CheckListResultActivity mGallery = new CheckListResultActivity();
									Intent i = new Intent(CheckListActivity.this,
											CheckListResultActivity.class);
									i.putExtra("client_id", client_id);
									startActivity(i);
									return;
								} else {
									page_index = 0;
									model_grp.moveToNext();
									loadSettings();
								}
							}
							// Pseudo-categories have no product page, so page 1 is skipped forward
							// to 2.
							if (custom_category_id < 0 && page_index == 1) {
								page_index = 2;
							}
							((TextView) findViewById(R.id.checklist_caption))
									.setText(getCatName());
							// The caption text is set just before this call, because
							// refreshIsCancelText only adds the marker.
							refreshIsCancelText();
							// Shows exactly one of the three tab containers, matching page_index.
							if (page_index == 0) {
								findViewById(R.id.checklist_tab0).setVisibility(
										View.VISIBLE);
								findViewById(R.id.checklist_tab1).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab2).setVisibility(
										View.GONE);
							} else if (page_index == 1) {
								findViewById(R.id.checklist_tab0).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab1).setVisibility(
										View.VISIBLE);
								findViewById(R.id.checklist_tab2).setVisibility(
										View.GONE);
							} else if (page_index == 2) {
								findViewById(R.id.checklist_tab0).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab1).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab2).setVisibility(
										View.VISIBLE);
							}
						}

					});
			((Button) findViewById(R.id.checklist_priod))
					.setOnClickListener(new View.OnClickListener() {
						// Previous button. It mirrors Next: going below page 0 moves to page 2 of
						// the previous category. From the first real category it steps back to -1,
						// because the id is 0 and model_grp is on its first row.
						public void onClick(View v) {
							page_index--;
							if (page_index < 0) {

								// While the id is negative, model_grp stays on its first row, so
								// this branch handles all movement among the pseudo-categories.
								if (model_grp.isFirst()) {
									custom_category_id -= 1;
									// At -3 there is nothing earlier, so both counters are
									// restored and the click does nothing.
									if (custom_category_id < -3) {
										page_index++;
										custom_category_id += 1;
										return;
									} else {
										page_index = 2;
										loadSettings();
									}
								} else {
									// Between real categories, only the cursor moves and
									// custom_category_id stays 0.
									page_index = 2;
									model_grp.moveToPrevious();
									loadSettings();
								}

							}
							// Pseudo-categories skip page 1 going backward too, from 2 straight to
							// 0.
							if (custom_category_id < 0 && page_index == 1) {
								page_index = 0;
							}
							((TextView) findViewById(R.id.checklist_caption))
									.setText(getCatName());
							refreshIsCancelText();
							if (page_index == 0) {
								findViewById(R.id.checklist_tab0).setVisibility(
										View.VISIBLE);
								findViewById(R.id.checklist_tab1).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab2).setVisibility(
										View.GONE);
							} else if (page_index == 1) {
								findViewById(R.id.checklist_tab0).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab1).setVisibility(
										View.VISIBLE);
								findViewById(R.id.checklist_tab2).setVisibility(
										View.GONE);
							} else if (page_index == 2) {
								findViewById(R.id.checklist_tab0).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab1).setVisibility(
										View.GONE);
								findViewById(R.id.checklist_tab2).setVisibility(
										View.VISIBLE);
							}
						}
					});

			((TextView) findViewById(R.id.checklist_caption))
					.setOnClickListener(new View.OnClickListener() {
						// Tapping the caption toggles the cancelled flag for the whole category.
						// If no check row is cancelled, every check and product row is marked
						// cancelled; otherwise all are cleared.
						public void onClick(View v) {
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The direction is decided only from doc_checklist.
										// Product rows are updated to match but are not counted.
										if (helper
												.getSQLforString(
														"SELECT COUNT(*) FROM doc_checklist WHERE is_cancel=1 AND client_id="
																+ Integer.toString(client_id)
																+ " AND category_id="
																+ Integer.toString(getCatId()))
												.equals("0")) {
											// зажигаем все
											helper.getReadableDatabase()
													.execSQL(
															"UPDATE doc_checklist SET is_cancel=1 WHERE client_id="
																	+ Integer.toString(client_id)
																	+ " AND category_id="
																	+ Integer.toString(getCatId()));
											// Product rows carry no category test of their own
											// here. They are matched through products.category_id,
											// and a missing category counts as 0.
											helper.getReadableDatabase()
													.execSQL(
															"UPDATE doc_checklist_product SET is_cancel=1 WHERE client_id="
																	+ Integer.toString(client_id)
																	+ " AND IFNULL((SELECT category_id FROM products WHERE products._id=product_id),0)="
																	+ Integer.toString(getCatId()));

										} else {
											// тушим все
											helper.getReadableDatabase()
													.execSQL(
															"UPDATE doc_checklist SET is_cancel=0 WHERE client_id="
																	+ Integer.toString(client_id)
																	+ " AND category_id="
																	+ Integer.toString(getCatId()));
											helper.getReadableDatabase()
													.execSQL(
															"UPDATE doc_checklist_product SET is_cancel=0 WHERE client_id="
																	+ Integer.toString(client_id)
																	+ " AND IFNULL((SELECT category_id FROM products WHERE products._id=product_id),0)="
																	+ Integer.toString(getCatId()));
										}
										// The caption colour is refreshed, but the lists are not
										// rebound, so row highlights update on the next reload.
										Toast.makeText(CheckListActivity.this, "Отмечено", Toast.LENGTH_SHORT).show();
										refreshIsCancelText();
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									default:
										break;
									}
								}
							};
							String s;
							// The prompt text is chosen by the same count the positive button
							// checks, so the question matches the action taken.
							if (helper
									.getSQLforString(
											"SELECT COUNT(*) FROM doc_checklist WHERE is_cancel=1 AND client_id="
													+ Integer.toString(client_id)
													+ " AND category_id="
													+ Integer.toString(getCatId()))
									.equals("0")) {
								s = "Отметить проверки как невозможным?";
							} else {
								s = "Отметить проверки как возможным?";
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CheckListActivity.this);
							builder.setMessage(s)
									.setPositiveButton("Да",
											dialogClickListener)
									.setNegativeButton("Нет",
											dialogClickListener).show();
						}
					});

			// The first category is loaded only after all handlers are attached.
			loadSettings();
		}
	}

	/**
	 * Real categories take their name from column 1 of model_grp at its current row. The three
	 * negative ids map to fixed captions, and any other negative value gives an empty string.
	 */
	private String getCatName() {
		return custom_category_id >= 0 ? model_grp.getString(1)
				: custom_category_id == -3 ? "Внешний вид"
						: custom_category_id == -2 ? "Внутренний вид"
								: custom_category_id == -1 ? "Кассовая зона"
										: "";
	}

	/**
	 * Real categories take their id from column 0 of model_grp. Pseudo-categories use the negative
	 * value itself as category_id, for example -2 for the second one.
	 */
	private int getCatId() {
		return custom_category_id >= 0 ? model_grp.getInt(0)
				: custom_category_id;
	}

	private void saveSettings() {

	}

	/**
	 * Copies every product in the category whose enter_checklist flag is 1 into this client's
	 * product rows. The existence and expiry flags start at 0.
	 */
	private void fillModel(int cat_id) {
		helper.getReadableDatabase()
				.execSQL(
						"INSERT INTO doc_checklist_product (client_id, product_id, must_exist, is_exist, has_expired, category_id) SELECT "
								+ Integer.toString(client_id)
								+ ", _id, IFNULL(enter_checklist,0), 0, 0, category_id FROM products WHERE category_id="
								+ Integer.toString(cat_id)
								+ " AND IFNULL(enter_checklist,0)=1");
	}

	/**
	 * Copies every checklist item for the category into this client's check rows, with all five
	 * checks at 0. category_id is written as cat_id, so pseudo-categories store their negative id.
	 */
	private void fillModelCh(int cat_id) {
		helper.getReadableDatabase()
				.execSQL(
						"INSERT INTO doc_checklist (client_id, checklist_id, check1, check2, check3, check4, check5, category_id) SELECT "
								+ Integer.toString(client_id)
								+ ", _id, 0, 0, 0, 0, 0, "
								+ Integer.toString(cat_id)
								+ " FROM checklist WHERE prod_category_id="
								+ Integer.toString(cat_id));
	}

	/**
	 * Caches the views of one product row and attaches click listeners that write that row's
	 * flags.
	 */
	class FefoHolder {
		private TextView num = null, name = null, ost = null;
		private CheckBox exists = null, expired = null;
		private MyExistCheckedListener existsListener = null;
		private MyExpiredCheckedListener expiredListener = null;

		/**
		 * The holder is built once per inflated row in FefoAdapter.newView and then reused for
		 * every bind.
		 */
		FefoHolder(View view) {
			num = (TextView) view.findViewById(R.id.checkList_product_row_num);
			ost = (TextView) view.findViewById(R.id.checkList_product_row_ost);
			name = (TextView) view
					.findViewById(R.id.checkList_product_row_name);
			exists = (CheckBox) view
					.findViewById(R.id.checkList_product_row_exists);
			expired = (CheckBox) view
					.findViewById(R.id.checkList_product_row_expired);
		}

		/**
		 * Every value a listener needs is read from the cursor here, during binding. CursorAdapter
		 * moves the same cursor for each row, so reading it later in a click would get another
		 * row's data.
		 */
		void populateForm(Cursor c, DBHelper helper) {
			final CheckListActivity act = CheckListActivity.this;
			num.setText(Integer.toString(helper.getDocCheckListProductNum(c)));
			name.setText(helper.getDocCheckListProductName(c));
			ost.setText(Integer.toString(helper.getDocCheckListProductOst(c)));
			// This holds the value to write on the next click, the opposite of the stored flag: a
			// stored 0 gives true, so a click marks the row cancelled.
			boolean is_cancel = helper.getDocCheckListProductIsCancel(c) == 0;
			name.setOnClickListener(new MyProductCancelListener(helper, c,
					helper.getDocCheckListId(c),act,is_cancel));
			// A stored 1 means checked, and any other value means unchecked.
			exists.setChecked(helper.getDocCheckListProductExists(c) == 1);
			expired.setChecked(helper.getDocCheckListProductExpired(c) == 1);
			num.setBackgroundColor(Color.WHITE);
			name.setBackgroundColor(Color.WHITE);
			// Colours are reset to white before the yellow check because rows are recycled and
			// could still carry the highlight from an earlier bind.
			if (helper.getDocCheckListProductIsCancel(c)==1)  {
				num.setBackgroundColor(Color.YELLOW);
				name.setBackgroundColor(Color.YELLOW);
			}

			// Both checkbox listeners are keyed by the row number from getDocCheckListProductNum,
			// while the name listener uses getDocCheckListId.
			existsListener = new MyExistCheckedListener(helper, c,
					helper.getDocCheckListProductNum(c));
			exists.setOnClickListener(existsListener);

			expiredListener = new MyExpiredCheckedListener(helper, c,
					helper.getDocCheckListProductNum(c), act);
			expired.setOnClickListener(expiredListener);

		}

		/**
		 * Writes the "exists" flag for one product row when its checkbox is clicked.
		 */
		public class MyExistCheckedListener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			Cursor c = null;

			/**
			 * client_id is taken from the cursor at bind time, not from the activity field.
			 */
			MyExistCheckedListener(DBHelper helper, Cursor c, int id) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
			}

			public void onClick(View v) {

				((CheckBox) v).setChecked(((CheckBox) v).isChecked());
				// By the time onClick runs, the checkbox has already toggled itself, so isChecked
				// is the new state to store.
				if (((CheckBox) v).isChecked()) {
					helper.updateDocCheckListProductExists(client_id, id, true);
				} else {
					helper.updateDocCheckListProductExists(client_id, id, false);
				}
			}
		}

		/**
		 * Writes the "expired" flag. When the flag is set, it prompts for FEFO stock entry through
		 * the context menu.
		 */
		public class MyExpiredCheckedListener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			CheckListActivity act = null;
			Cursor c = null;

			MyExpiredCheckedListener(DBHelper helper, Cursor c, int id,
					CheckListActivity act) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
				this.act = act;
			}

			public void onClick(View v) {
				((CheckBox) v).setChecked(((CheckBox) v).isChecked());
				if (((CheckBox) v).isChecked()) {
					helper.updateDocCheckListProductExpired(client_id, id, true);
					Toast.makeText(v.getContext(), "Введите ФЕФО остатки.",
							Toast.LENGTH_LONG).show();
					// sel_product_id must be set before the menu opens, because
					// onContextItemSelected reads it to build the intent.
					act.sel_product_id = id;
					act.openContextMenu(v);
				} else {
					helper.updateDocCheckListProductExpired(client_id, id, false);
				}
			}

		}
		
		/**
		 * Toggles the cancelled flag of one product row and then rebuilds the product list, so the
		 * highlight and the next toggle value are read fresh.
		 */
		public class MyProductCancelListener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			boolean is_cancel=false;
			CheckListActivity act = null;
			Cursor c = null;

			MyProductCancelListener(DBHelper helper, Cursor c, int id, CheckListActivity act,boolean is_cancel) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
				this.act = act;
				this.is_cancel=is_cancel;
			}

			public void onClick(View v) {
				// is_cancel was fixed at bind time as the opposite of the stored flag. A new
				// adapter is therefore needed before a second click would write the opposite value
				// again.
				helper.updateDocCheckListProductIsCancel(client_id, id, is_cancel);
				model = helper.getDocCheckListProductById(client_id, getCatId(), "");
				model.moveToFirst();
				// This repeats loadSettings' product-list steps, including one-time seeding,
				// without touching the check list or photos.
				if (model.getCount() == 0) {
					fillModel(getCatId());
					model = helper.getDocCheckListProductById(client_id, getCatId(), "");
				}
				startManagingCursor(model);
				model.moveToFirst();

				grid = (ListView) findViewById(R.id.checklist_product_grid);
				adapter = new FefoAdapter(model);
				grid.setAdapter(adapter);

				registerForContextMenu(grid);
			}

		}

	}

	/**
	 * Caches the views of one check row and attaches per-column listeners. Only the first check
	 * column can end up visible.
	 */
	class CheckListHolder {
		private TextView name = null;
		private CheckBox ch1 = null, ch2 = null, ch3 = null, ch4 = null, ch5 = null;
		private MyChecked1Listener ch1Listener = null;
		private MyChecked2Listener ch2Listener = null;
		private MyChecked3Listener ch3Listener = null;
		private MyChecked4Listener ch4Listener = null;
		private MyChecked5Listener ch5Listener = null;

		/**
		 * Built once per inflated row in CheckListAdapter.newView and kept in the row's tag.
		 */
		CheckListHolder(View view) {
			name = (TextView) view.findViewById(R.id.checkList_row_name);
			ch1 = (CheckBox) view.findViewById(R.id.checkList_row_1);
			ch2 = (CheckBox) view.findViewById(R.id.checkList_row_2);
			ch3 = (CheckBox) view.findViewById(R.id.checkList_row_3);
			ch4 = (CheckBox) view.findViewById(R.id.checkList_row_4);
			ch5 = (CheckBox) view.findViewById(R.id.checkList_row_5);
		}

		/**
		 * Binds one check row. The values that listeners need are read from the cursor now,
		 * because the shared cursor moves on to other rows.
		 */
		void populateForm(Cursor c, DBHelper helper) {
			name.setText(helper.getDocCheckListName(c));
			ch1.setChecked(helper.getDocCheckListCheck1(c) == 1);
			ch2.setChecked(helper.getDocCheckListCheck2(c) == 1);
			ch3.setChecked(helper.getDocCheckListCheck3(c) == 1);
			ch4.setChecked(helper.getDocCheckListCheck4(c) == 1);
			ch5.setChecked(helper.getDocCheckListCheck5(c) == 1);
			name.setBackgroundColor(Color.WHITE);
			final CheckListActivity act = CheckListActivity.this;
			// The same inversion as in the product holder: the listener writes true when the row
			// is not yet cancelled.
			boolean is_cancel = helper.getDocCheckListIsCancel(c) == 0;
			name.setOnClickListener(new MyCheckCancelListener(helper, c,
					helper.getDocCheckListId(c),act,is_cancel));
			
			// A yellow name marks a cancelled check. Rows are reset to white above, because
			// recycled rows could keep the colour.
			if (helper.getDocCheckListIsCancel(c) == 1) {
				name.setBackgroundColor(Color.YELLOW);
			}
			// Each column is shown or hidden from its own per-item flag, where 0 means hidden but
			// still taking space.
			if (helper.getDocCheckListIs1(c) == 0) {
				ch1.setVisibility(View.INVISIBLE);
			} else {
				ch1.setVisibility(View.VISIBLE);
			}
			if (helper.getDocCheckListIs2(c) == 0) {
				ch2.setVisibility(View.INVISIBLE);
			} else {
				ch2.setVisibility(View.VISIBLE);
			}
			if (helper.getDocCheckListIs3(c) == 0) {
				ch3.setVisibility(View.INVISIBLE);
			} else {
				ch3.setVisibility(View.VISIBLE);
			}
			if (helper.getDocCheckListIs4(c) == 0) {
				ch4.setVisibility(View.INVISIBLE);
			} else {
				ch4.setVisibility(View.VISIBLE);
			}
			if (helper.getDocCheckListIs5(c) == 0) {
				ch5.setVisibility(View.INVISIBLE);
			} else {
				ch5.setVisibility(View.VISIBLE);
			}
			
			// Columns 2 to 5 are then removed from the layout whatever their flags say, so only
			// column 1 is ever shown.
			ch2.setVisibility(View.GONE);
			ch3.setVisibility(View.GONE);
			ch4.setVisibility(View.GONE);
			ch5.setVisibility(View.GONE);

			// The empty anonymous bodies add no behaviour. Each listener just captures the client
			// id and the check row id.
			ch1Listener = new MyChecked1Listener(helper, c,
					helper.getDocCheckListId(c)) {
			};
			ch1.setOnClickListener(ch1Listener);

			ch2Listener = new MyChecked2Listener(helper, c,
					helper.getDocCheckListId(c)) {
			};
			ch2.setOnClickListener(ch2Listener);

			ch3Listener = new MyChecked3Listener(helper, c,
					helper.getDocCheckListId(c)) {
			};
			ch3.setOnClickListener(ch3Listener);

			ch4Listener = new MyChecked4Listener(helper, c,
					helper.getDocCheckListId(c)) {
			};
			ch4.setOnClickListener(ch4Listener);

			ch5Listener = new MyChecked5Listener(helper, c,
					helper.getDocCheckListId(c)) {
			};
			ch5.setOnClickListener(ch5Listener);

		}

		/**
		 * Stores check 1 for one check row. MyChecked2Listener to MyChecked5Listener follow the
		 * same pattern for their own columns.
		 */
		public class MyChecked1Listener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			Cursor c = null;

			/**
			 * client_id is copied from the cursor while it still sits on this row.
			 */
			MyChecked1Listener(DBHelper helper, Cursor c, int id) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
			}

			/**
			 * The checkbox has already toggled before onClick, so isChecked is the value to
			 * persist.
			 */
			public void onClick(View v) {
				((CheckBox) v).setChecked(((CheckBox) v).isChecked());
				if (((CheckBox) v).isChecked()) {
					helper.updateDocCheckListCheck1(client_id, id, true);
				} else {
					helper.updateDocCheckListCheck1(client_id, id, false);
				}
			}
		}

		public class MyChecked2Listener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			Cursor c = null;

			MyChecked2Listener(DBHelper helper, Cursor c, int id) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
			}

			public void onClick(View v) {
				((CheckBox) v).setChecked(((CheckBox) v).isChecked());
				if (((CheckBox) v).isChecked()) {
					helper.updateDocCheckListCheck2(client_id, id, true);
				} else {
					helper.updateDocCheckListCheck2(client_id, id, false);
				}
			}
		}

		public class MyChecked3Listener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			Cursor c = null;

			MyChecked3Listener(DBHelper helper, Cursor c, int id) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
			}

			public void onClick(View v) {
				((CheckBox) v).setChecked(((CheckBox) v).isChecked());
				if (((CheckBox) v).isChecked()) {
					helper.updateDocCheckListCheck3(client_id, id, true);
				} else {
					helper.updateDocCheckListCheck3(client_id, id, false);
				}
			}
		}

		public class MyChecked4Listener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			Cursor c = null;

			MyChecked4Listener(DBHelper helper, Cursor c, int id) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
			}

			public void onClick(View v) {
				((CheckBox) v).setChecked(((CheckBox) v).isChecked());
				if (((CheckBox) v).isChecked()) {
					helper.updateDocCheckListCheck4(client_id, id, true);
				} else {
					helper.updateDocCheckListCheck4(client_id, id, false);
				}
			}
		}

		public class MyChecked5Listener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			Cursor c = null;

			MyChecked5Listener(DBHelper helper, Cursor c, int id) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
			}

			public void onClick(View v) {
				((CheckBox) v).setChecked(((CheckBox) v).isChecked());
				if (((CheckBox) v).isChecked()) {
					helper.updateDocCheckListCheck5(client_id, id, true);
				} else {
					helper.updateDocCheckListCheck5(client_id, id, false);
				}
			}
		}
		
		/**
		 * Toggles the cancelled flag of one check row, then rebinds the check list so the colour
		 * and the next toggle value come from fresh data.
		 */
		public class MyCheckCancelListener implements View.OnClickListener {
			DBHelper helper = null;
			int client_id = 0, id = 0;
			boolean is_cancel=false;
			CheckListActivity act = null;
			Cursor c = null;

			MyCheckCancelListener(DBHelper helper, Cursor c, int id, CheckListActivity act,boolean is_cancel) {
				this.helper = helper;
				this.client_id = helper.getDocCheckListClientId(c);
				this.id = id;
				this.c = c;
				this.act = act;
				this.is_cancel=is_cancel;
			}

			public void onClick(View v) {
				// is_cancel was fixed at bind time, so without the rebind below a second click
				// would write the same value again.
				helper.updateDocCheckListIsCancel(client_id, id, is_cancel);
				model_ch = helper.getDocCheckListById(client_id, getCatId(), "");

				// Reseeds only when the category has no check rows, the same rule as in
				// loadSettings.
				if (model_ch.getCount() == 0) {
					fillModelCh(getCatId());
					model_ch = helper.getDocCheckListById(client_id, getCatId(),
							"");
				}
				grid_ch = (ListView) findViewById(R.id.checklist_grid);
				ch_adapter = new CheckListAdapter(model_ch);
				grid_ch.setAdapter(ch_adapter);
			}

		}

	}
	
	

	/**
	 * Loads a thumbnail for one photo path in the background and places it into the given
	 * ImageView. If the thumbnail does not exist yet, it is created and saved next to the photo.
	 */
	public class AsyncLoadThumbnail extends AsyncTask<Object, Object, Object> {
		private static final String TAG = "AsyncUploadImage ";
		private InputStream is;
		ImageView iv;
		private Bitmap bitmap;

		/**
		 * The target view is stored so onPostExecute, which runs on the UI thread, can set its
		 * bitmap.
		 */
		public AsyncLoadThumbnail(ImageView mImageView) {
			iv = mImageView;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] must be the full photo path as a String.
			File f_large = new File((String) params[0]);

			// The thumbnail sits beside the photo with "_mini" before a ".jpg" extension. For
			// example, "/x/photo5_1.jpg" gives "/x/photo5_1_mini.jpg".
			String filename = f_large.getParent() + File.separator
					+ removeExtention(f_large.getName()) + "_mini.jpg";
			Bitmap bm;
			// An existing thumbnail is reused, so each full photo is decoded and scaled only once.
			if (new File(filename).exists()) {
				bm = BitmapFactory.decodeFile(filename);
			} else {
				// Decoded sampled down near the thumbnail size; a file that does not decode shows
				// no thumbnail.
				Bitmap bm_large = NewCheckActivity.decodeSampledBitmapFromFile((String) params[0], 400, 400);
				if (bm_large == null) return null;
				Bitmap bm_res = BitmapFactory.decodeFile(filename);
				double tt = 400 / bm_large.getHeight();
				float width = bm_large.getWidth();
				float height = bm_large.getHeight();
				// Height is fixed at 400 px and width follows the ratio. For a 3000×4000 photo the
				// ratio is 0.75, so the thumbnail is 300×400.
				float aspectRatio = width / height;
				// thumbnail is 400 px high, width keeps the aspect ratio
				bm = Bitmap.createScaledBitmap(bm_large,
						(int) (400 * aspectRatio), 400, true);

				// If the thumbnail cannot be saved, the error is only printed. The scaled bitmap
				// is still returned and shown, and the next load tries to create the file again.
				try {
					OutputStream out = new FileOutputStream(filename);
					bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bm;

		}

		/**
		 * Removes the part after the last dot and keeps any parent path. Directories, names
		 * without a dot and names starting with their only dot are returned unchanged. A bare name
		 * like "photo.jpg" has no parent and gives "photo".
		 */
		public String removeExtention(String filePath) {
			File f = new File(filePath);

			if (f.isDirectory()) {
				return filePath;
			} else {
				String name = f.getName();

				// A dot at position 0 is not treated as an extension separator, so a name like
				// ".jpg" stays whole.
				final int lastPeriodPos = name.lastIndexOf('.');
				if (lastPeriodPos <= 0) {
					return filePath;
				} else {
					File renamed = new File(f.getParent(),
							name.substring(0, lastPeriodPos));
					return renamed.getPath();
				}
			}
		}

		/**
		 * A null result, meaning decoding produced no bitmap, shows the no_photo drawable instead.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				iv.setImageBitmap((Bitmap) result);
				Log.d(TAG, "image download ok");
			} else {
				iv.setBackgroundResource(R.drawable.no_photo);
				Log.d(TAG, "image download false");
			}
		}
	}

	/**
	 * Opens the tapped photo in an external viewer. model_im is moved to the tapped position
	 * first, because getPhotoListUri reads the cursor's current row.
	 */
	private AdapterView.OnItemClickListener onGridImageItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			model_im.moveToPosition(position);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// The file is opened through a file URI with MIME type image/png.
			intent.setDataAndType(Uri.fromFile(new File(helper
					.getPhotoListUri(model_im))), "image/png");
			startActivity(intent);
		}
	};

	/**
	 * Serves model_im rows as image tiles. Positions double as item ids, and the adapter reads the
	 * activity's current model_im field, not a copy.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context localContext) {
			context = localContext;
		}

		/**
		 * The count follows whatever cursor model_im holds, so refreshImageGrid replaces the
		 * cursor before it creates this adapter.
		 */
		@Override
		public int getCount() {
			return model_im.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * New and recycled views both start a background thumbnail load for their position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView picturesView;
			// Moving the cursor here is needed because getPhotoListUri reads the current row.
			if (convertView == null) {
				picturesView = new ImageView(context);
				model_im.moveToPosition(position);

				new AsyncLoadThumbnail(picturesView).execute(helper.getPhotoListUri(model_im));

				picturesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				picturesView.setPadding(1, 1, 1, 1);
				// Each tile has a fixed size of 200×400 px. FIT_CENTER scales the 400-pixel-high
				// thumbnail into it.
				picturesView.setLayoutParams(new AbsListView.LayoutParams(200, 400));
			} else {
				// Recycled tiles load the thumbnail of their new position.
				picturesView = (ImageView) convertView;
				model_im.moveToPosition(position);
				new AsyncLoadThumbnail(picturesView).execute(helper.getPhotoListUri(model_im));
			}
			return picturesView;
		}
	}

	/**
	 * Binds check rows from model_ch. newView inflates and tags the row with a CheckListHolder,
	 * and bindView fills it from the cursor's current row.
	 */
	class CheckListAdapter extends CursorAdapter {
		// constructor
		public CheckListAdapter(Cursor c) {
			super(CheckListActivity.this, c);
		}

		/**
		 * The tag is always set because CursorAdapter calls newView before the first bindView of
		 * any row.
		 */
		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			CheckListHolder holder = (CheckListHolder) row.getTag();
			holder.populateForm(c, helper);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.checklist_row, parent, false);
			CheckListHolder holder = new CheckListHolder(row);
			row.setTag(holder);
			return (row);
		}
	}

	/**
	 * Binds product rows the same way, with FefoHolder and the product row layout.
	 */
	class FefoAdapter extends CursorAdapter {
		public FefoAdapter(Cursor c) {
			super(CheckListActivity.this, c);
		}

		/**
		 * The holder casts its row's tag, which newView below set when it inflated the row.
		 */
		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			FefoHolder holder = (FefoHolder) row.getTag();
			holder.populateForm(c, helper);
		}

		/**
		 * One holder is created per inflated row and reused for every later bind of that row.
		 */
		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.checklist_product_row, parent,
					false);
			FefoHolder holder = new FefoHolder(row);
			row.setTag(holder);
			return (row);
		}
	}
}
