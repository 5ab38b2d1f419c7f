/*
 * Builds audit reports of store checks taken between two dates and, when a base is chosen, only
 * for that base's clients. The reports are built from the SQLite data behind DBHelper. Each button
 * writes an Excel workbook to external storage and opens it with an ACTION_VIEW intent. Sheet 0
 * gets a score table, with per-question totals and a notes section. Sheet 1 gets the photos of
 * each check, and each client row with photos links to them from sheet 0. getNewCheckReport builds
 * the same score table as HTML, using getHtmlHeader for the opening markup.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableHyperlink;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class MyHtmlActivity extends Activity {
	private WebView w=null;
	private Button btn1=null;
	private Button btn2=null;
	private Button btn3=null;
	/**
	 * Created in onCreate; every query in the report builders goes through it, so none of them can
	 * run before onCreate.
	 */
	DBHelper helper=null;
	/**
	 * Zero means no base filter: only the date range limits the selected checks.
	 */
	int base_position_id=0;
	String base_id="0";
	String base_name="0";
	/**
	 * Bounds of the check_date range, both inclusive, passed as ints and compared directly in SQL.
	 */
	int date_int1=0;
	int date_int2=0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myhtml);
        // The extras bundle must carry all five keys; getExtras() returns null when the intent has
        // no extras, and the getInt calls then fail.
        base_position_id=getIntent().getExtras().getInt("base_position_id");
        base_id=getIntent().getExtras().getString("base_id");
        base_name=getIntent().getExtras().getString("base_name");
        date_int1=getIntent().getExtras().getInt("date_int1");
        date_int2=getIntent().getExtras().getInt("date_int2");
        btn1=(Button)findViewById(R.id.button1);
        btn2=(Button)findViewById(R.id.button1);
        btn3=(Button)findViewById(R.id.button1);        
        helper=new DBHelper(this);
        this.setTitle("Отчет");
    }
    
    /**
     * The three click handlers differ only in the report index passed on, which picks both the
     * output file name and the question-group filter.
     */
    public void button1Click(View v){
		try {
			exportToExcel(1);
		} catch (WriteException e) {
			Log.e("Error1", e.getMessage());
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			Log.e("Error2", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Error3", e.getMessage());
			e.printStackTrace();
		}    	
    }

    public void button2Click(View v){
		try {
			exportToExcel(2);
		} catch (WriteException e) {
			Log.e("Error1", e.getMessage());
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			Log.e("Error2", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Error3", e.getMessage());
			e.printStackTrace();
		}    	
    }
    
    public void button3Click(View v){
		try {
			exportToExcel(3);
		} catch (WriteException e) {
			Log.e("Error1", e.getMessage());
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			Log.e("Error2", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Error3", e.getMessage());
			e.printStackTrace();
		}    	
    }
    
    /**
     * Returns the full HTML document: getHtmlHeader opens html and head, this method adds the
     * body, the score table and the closing tags.
     */
    private String getNewCheckReport() 
    {
    	Cursor model,c;

    	String res="";

    	// Three ways to select checks: by date only, by the client's base_id, or by the client's
    	// base_name (NULL treated as empty); quotes are doubled so the value stays inside the SQL
    	// string literal.
    	if (base_position_id==0)
    	   model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2));    	
    	else
    	{
    		if (! EsaleActivity.is_tsm)
     		   model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2)+" AND (SELECT base_id FROM clients WHERE _id=client_id)='"+String.valueOf(base_id).replace("'", "''")+"'");
     	    else
     	    	model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2)+" AND IFNULL((SELECT base_name FROM clients WHERE _id=client_id),'')='"+String.valueOf(base_name).replace("'", "''")+"'");
     	}    		
    		
    	model.moveToFirst();

    	res+=getHtmlHeader();
    	// Questions are read in group order; the per-client answer queries below use the same
    	// ORDER BY, so answer j always lines up with header column j.
    	c=helper.getReadableDatabase().rawQuery("SELECT _id, grp_id, name, grp_name FROM dic_newcheck ORDER BY grp_order_num, grp_id, _id", null);
    	c.moveToFirst();
		res+="<body>";
		// Fixed pixel width: 200 for the name column plus 65 per question, e.g. 10 questions give
		// 850px.
		res+="<TABLE id=\"dataTable\" width=\""+Integer.toString(200+c.getCount()*65)+"px\">";
		res+="<thead>";
		res+="<tr>";
		res+="<th width=\"200px\">Торговая</th>";
		String question_headers="";
                
		// Per question: ball0 counts 0 answers, ball1 counts 1 answers, ballm counts every answer
		// that is not 2.
		int[] ball0=new int[c.getCount()];
		int[] ball1=new int[c.getCount()];
		int[] ballm=new int[c.getCount()];
		// Reads the first row without a count check, so dic_newcheck must hold at least one row.
		String last_grp=c.getString(3).toString();
		int cc=0; //col count
		for (int i=0;i<c.getCount();i++)
		{
			question_headers+="<th width=\"65px\">"+c.getString(2)+"</th>";
			// A group header is emitted when the group changes or at the last question. Trace with
			// groups A,B,B: at i=1, A is closed with colspan 1; at i=2, cc is bumped to 2 and B is
			// closed with colspan 2.
			if ((! last_grp.equals(c.getString(3).toString())) || (i==c.getCount()-1))
			{
				if (i==c.getCount()-1) cc++;
				res+="<th colspan=\""+Integer.toString(cc)+"\">"+last_grp+"</th>";
				last_grp=c.getString(3).toString();
				cc=0;
			}
			cc++;
			c.moveToNext();
		}
		res+="</tr>";
		res+="<tr>";
		res+="<th width=\"85px\">Точка</th>";
		res+=question_headers;
		res+="</tr>";
		res+="</thead>";
		for (int i=0;i<model.getCount();i++)
		{
    		res+="<tbody>";
    		res+="<tr>";
    		res+="<td>"+helper.getNewCheckClientName(model)+" </td>";
    		// One value per question for this check; a question with no answer row comes back as 0
    		// through IFNULL.
    		c=helper.getReadableDatabase().rawQuery("SELECT IFNULL((SELECT check1 FROM doc_newcheck_list WHERE doc_newcheck_id="+Integer.toString(helper.getNewCheckid(model))+" AND newcheck_id=dic_newcheck._id),0) FROM dic_newcheck ORDER BY grp_order_num, grp_id, _id", null);
    		c.moveToFirst();
    		for (int j=0;j<c.getCount();j++)
    		{
    			// A 2 is shown as "-" and left out of every counter, so it does not raise the
    			// maximum score.
    			if(c.getInt(0)==2) res+="<td align=\"center\">-</td>";
    			else
    			{
    			   res+="<td align=\"center\">"+Integer.toString(c.getInt(0))+"</td>";
    			
    			   if(c.getInt(0)==0) ball0[j]=ball0[j]+1;
    			
    			   if(c.getInt(0)==1) ball1[j]=ball1[j]+1;
    			
    			   ballm[j]=ballm[j]+1;
    			}
    			c.moveToNext();
    		}
    		res+="</tr>";
    		model.moveToNext();
		}
		//Сумма
		res+="<tr>";
		res+="<td>ВСЕГО 1</td>";
		// The totals loops reuse c's row count; after the client loop c is the last answer cursor,
		// which has one row per question like the arrays.
		for (int j=0;j<c.getCount();j++)
		{
			res+="<td align=\"center\">"+Integer.toString(ball1[j])+"</td>";
		}	
		res+="</tr>";
		
		//Сумма
		res+="<tr>";
		res+="<td>ВСЕГО 0</td>";
		for (int j=0;j<c.getCount();j++)
		{
			res+="<td align=\"center\">"+Integer.toString(ball0[j])+"</td>";
		}	
		res+="</tr>";
		//Сумма
		res+="<tr>";
		res+="<td>Макс.балл</td>";
		for (int j=0;j<c.getCount();j++)
		{
			res+="<td align=\"center\">"+Integer.toString(ballm[j])+"</td>";
		}
		res+="</tr>";
		//Процент
		res+="<tr>";
		res+="<td>%</td>";
		for (int j=0;j<c.getCount();j++)
		{
			// Integer percent of 1 answers among scored answers, e.g. 3 of 4 gives 75%; "-" avoids
			// dividing by zero when no answer was scored.
			if (ballm[j]==0) res+="<td align=\"center\">-</td>";
			else
			res+="<td align=\"center\">"+Integer.toString(ball1[j]*100/ballm[j])+"%</td>";
		}		
		res+="</tr>";
		res+="</tbody>";
		res+="</TABLE>";
		res+="</body>";    	
		res+="</html>";

    	
    	return res;
    }
    
    /**
     * Opens the document and the head with the table styles and closes the head; the caller adds
     * body and the closing html tag.
     */
    private String getHtmlHeader()
    {
    	String res="";
    	res+="<html>";
    	res+="<head>";
    	res+="<style type=\"text/css\">";
    	res+="#dataTable {border-collapse: collapse;font-size:11px;margin-top:10px;border:1px solid gray;table-layout: fixed}#dataTable th {border:1px solid gray;padding:5px;background-color:#CDCDCD;table-layout: fixed}#dataTable td {border:1px dotted gray;padding:2px 4px 2px 2px;table-layout: fixed}#dataTable th, td, tr {overflow: hidden;word-wrap: break-word;}.odd {background-color:#E9E9E9;}.even {background-color:#fff;}.footerrow {background-color:#CDCDCD;border:1px solid gray;font-weight: bold;}.cat_line1 {height:0;background-color: #9F9F9F;}.colorstyle_name {background-color:#D3A6FF;}.colorstyle_code {background-color:#9DD100;}.colorstyle_fakt {background-color:#FF6240;}.colorstyle_yellow {background-color:yellow;}.colorstyle_green {background-color:#80FF80;}.colorstyle_return {background-color:green;}.colorstyle_gray {background-color:#CDCDCD;}.colorstyle_blue {background-color:#5EC2FF;font-weight:bold;}.colorstyle_red {background-color:#FF6666;}.colorstyle_redlight {background-color:#FF9999;}.colorstyle_header {background-color:#CDCDCD;font-weight:bold;}";
    	res+="</style>";
    	res+="</head>";
    	

    	return res;
    }

    
    private void exportToExcel(int index) throws IOException, WriteException, IndexOutOfBoundsException {
		// Each report index writes its own file (1.xls, 2.xls, 3.xls) and overwrites the previous
		// one.
		File file = new File(Environment.getExternalStorageDirectory(),"esale_tsm/"+Integer.toString(index)+".xls");
		File dir = new File(Environment.getExternalStorageDirectory(),"esale_tsm/");
		// The folder must exist before the workbook is created on that path.
		dir.mkdirs();		
		
		// Create a workbook settings object and specify the Locale.
		WorkbookSettings wbSettings = new WorkbookSettings();
		wbSettings.setLocale(new Locale("ru", "RU"));
 
		// create new book
		WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
 
		// Workbook structure creation
		workbook.createSheet("Отчеты", 0);
		// Sheet 0 holds the score table, sheet 1 the photos; createContentImage writes to both.
		WritableSheet excelSheet = workbook.getSheet(0);
		workbook.createSheet("Фото-отчеты", 1);
		WritableSheet photo = workbook.getSheet(1);
 
		// call methods for table generation and filling
		createCellFormats(excelSheet);
		// createCellFormats must run first because it assigns the format fields every add helper
		// uses. createContent must run before createContentImage: the photo links are placed on
		// sheet 0 rows k+4, the client rows written by createContent.
		createContent(excelSheet,index);
		createContentImage(excelSheet, photo, index);
 
 
		// write and close objects
		workbook.write();
		workbook.close();
 
        // Runs only after write and close have finished, so the viewer gets a complete file; an
        // IOException or WriteException earlier skips it.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        startActivity(intent);

	}

 
	/**
	 * Assigns the six shared cell formats: left with and without wrap, centered, bold header,
	 * small header and bold label.
	 */
	private void createCellFormats(WritableSheet sheet) throws WriteException {
		WritableFont times9pt = new WritableFont(WritableFont.TIMES, 9);
		WritableFont times12pt = new WritableFont(WritableFont.TIMES, 12);
		WritableFont times11pt = new WritableFont(WritableFont.TIMES, 11);
		// Define the cell format
		WritableFont times12ptBold
         = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD, false,
		          UnderlineStyle.NO_UNDERLINE);

		cell_format_left=new WritableCellFormat(times11pt);
		cell_format_left.setWrap(false);
		cell_format_left.setBorder(Border.ALL, BorderLineStyle.THIN);
		cell_format_left.setAlignment(Alignment.LEFT);
		cell_format_left.setVerticalAlignment(VerticalAlignment.CENTRE);

		cell_format_left_wrap=new WritableCellFormat(times11pt);
		cell_format_left_wrap.setWrap(true);
		cell_format_left_wrap.setBorder(Border.ALL, BorderLineStyle.THIN);
		cell_format_left_wrap.setAlignment(Alignment.LEFT);
		cell_format_left_wrap.setVerticalAlignment(VerticalAlignment.CENTRE);
		
		
		cell_format_center=new WritableCellFormat(times12pt);
		cell_format_center.setWrap(false);
		cell_format_center.setBorder(Border.ALL, BorderLineStyle.THIN);
		cell_format_center.setAlignment(Alignment.CENTRE);
		cell_format_center.setVerticalAlignment(VerticalAlignment.CENTRE);
		
		
		cell_format_header=new WritableCellFormat(times12ptBold);
		cell_format_header.setWrap(true);
		cell_format_header.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		cell_format_header.setAlignment(Alignment.CENTRE);
		cell_format_header.setVerticalAlignment(VerticalAlignment.CENTRE);

		cell_format_header_mini=new WritableCellFormat(times9pt);
		cell_format_header_mini.setWrap(true);
		cell_format_header_mini.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		cell_format_header_mini.setAlignment(Alignment.CENTRE);
		cell_format_header_mini.setVerticalAlignment(VerticalAlignment.CENTRE);
		
		cell_format_label=new WritableCellFormat(times12ptBold);
		cell_format_label.setWrap(false);
		cell_format_label.setAlignment(Alignment.LEFT);
		cell_format_label.setVerticalAlignment(VerticalAlignment.CENTRE);
		
		CellView cv = new CellView();
		cv.setFormat(cell_format_label);
		cv.setAutosize(true);

	}
	
	//Размер ячейки для масштабирования фото
	private static final double CELL_DEFAULT_WIDTH = 192;
	/**
	 * Photo scale: pixel size divided by these gives the span in columns and rows. E.g. a 384 x
	 * 102 picture spans 2 columns and 2 rows.
	 */
	private static final double CELL_DEFAULT_HEIGHT = 51;	
	
	/**
	 * excelSheet is the score sheet that receives the links; sheet is the photo sheet. Each client
	 * gets a block whose height depends on whether any photo was placed.
	 */
	private void createContentImage(WritableSheet excelSheet, WritableSheet sheet,int index) throws WriteException,
			RowsExceededException {
		int i = 0, col_num=0;
		Cursor model,c;
		
			
		addLabel(sheet, 0, 0, "Фото-отчеты");
		if (base_position_id==0)
    	   model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2));
    	else
    	    if (! EsaleActivity.is_tsm)
    	    	model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2)+" AND (SELECT base_id FROM clients WHERE _id=client_id)='"+String.valueOf(base_id).replace("'", "''")+"'");
    		else
    	    	model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2)+" AND IFNULL((SELECT base_name FROM clients WHERE _id=client_id),'')='"+String.valueOf(base_name).replace("'", "''")+"'");
		
		// Rows 0 to 2 are left for the title label and spacing, so the first client block starts
		// at row 3.
		i=3; //закладываем 2 строки под заголовок + 1 под название
		sheet.setColumnView(0, 5);
		sheet.setColumnView(1, 25);
		sheet.setColumnView(2, 15);
		model.moveToFirst();
		for (int k = 0; k < model.getCount(); k++) {
		  //Торговая точка
		  addLeft(sheet, 0, i, Integer.toString(k+1));
		  addLeft(sheet, 1, i, helper.getNewCheckClientName(model));
		  addLeft(sheet, 2, i, helper.getNewCheckclient_base_name(model));
		  col_num=3;
		  // One row per question group of this check, each with up to four picture paths.
		  c=helper.getNewCheck_GrpById(helper.getNewCheckid(model));
		  c.moveToFirst();
		  for (int jj = 0; jj < c.getCount(); jj++)
		  {
			  // Each non-empty path is swapped for its "_mini.jpg" variant. A placed picture moves
			  // the next one 4 columns right; a missing file leaves col_num as it is.
			  if (! helper.getNewCheck_GrpUri1(c).toString().equals("")) 
				  if (addImage(sheet,index,helper.getNewCheck_GrpUri1(c).toString().replace(".jpg", "_mini.jpg"), i,col_num)) col_num=col_num+4;
			  if (! helper.getNewCheck_GrpUri2(c).toString().equals("")) 
				  if (addImage(sheet,index,helper.getNewCheck_GrpUri2(c).toString().replace(".jpg", "_mini.jpg"), i,col_num)) col_num=col_num+4;
			  if (! helper.getNewCheck_GrpUri3(c).toString().equals("")) 
				  if (addImage(sheet,index,helper.getNewCheck_GrpUri3(c).toString().replace(".jpg", "_mini.jpg"), i,col_num)) col_num=col_num+4;
			  if (! helper.getNewCheck_GrpUri4(c).toString().equals("")) 
				  if (addImage(sheet,index,helper.getNewCheck_GrpUri4(c).toString().replace(".jpg", "_mini.jpg"), i,col_num)) col_num=col_num+4;
			  c.moveToNext();
		  }
		  //Есть фото - ссылка с первого листа на текущую строку, иначе NO PHOTO
		  if (col_num>3) excelSheet.addHyperlink(new WritableHyperlink(1, k+4, helper.getNewCheckClientName(model), sheet, 0, i));
		         	  else addLeft(sheet, 3, i, "NO PHOTO - NO PHOTO - NO PHOTO - NO PHOTO");
		  Log.e("col_num",Integer.toString(col_num));
		  Log.e("i",Integer.toString(k));
		  // col_num above 3 means at least one picture was placed, so the block gets 10 rows for
		  // the pictures; otherwise 3 rows for the NO PHOTO line.
		  if (col_num>3) i +=10;
		  else i +=3;
		  model.moveToNext();
		}
	}

	/**
	 * Places one picture with its file name in row last_i and the picture from row last_i+1.
	 * Returns false only when the file cannot be opened.
	 */
	private boolean addImage(WritableSheet sheet,int index,String filename,int last_i,int col_num) throws WriteException, RowsExceededException
	{
		boolean res=false;
		File imagefile = new File(filename);
		FileInputStream fis = null;
		// A missing file is logged and turns into a false result instead of an exception.
		try {
			fis = new FileInputStream(imagefile);
		} catch (FileNotFoundException e) {
			Log.e("ErrorFile", e.getMessage());
			res=false;
			e.printStackTrace();
		}
		if (fis != null)
		{
			// The decoded bitmap is re-encoded as PNG, because the bytes handed to WritableImage
			// must be PNG data.
			Bitmap bi = BitmapFactory.decodeStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bi.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] data = baos.toByteArray();
					
			// The column and row spans come from the pixel size and the CELL_DEFAULT constants, so
			// larger pictures cover more cells.
			sheet.addImage(new WritableImage(col_num, last_i+1, ((double) bi.getWidth() / CELL_DEFAULT_WIDTH),
		                    ((double) bi.getHeight() / CELL_DEFAULT_HEIGHT), data));
			res=true;
			addLeft(sheet, col_num, last_i, imagefile.getName().toString());
		}
		
		return res;		
	}

	/**
	 * Writes the score table, the totals and a notes section. Index 2 and 3 narrow the questions
	 * by group short name; index 1 takes all of them.
	 */
	private void createContent(WritableSheet sheet,int index) throws WriteException,
			RowsExceededException {
		int i = 0, j;
		Cursor model,c;
		String where_sql="";
		
		// Row 0 holds the agent number and, from column 5, the date range; a date that fails to
		// parse is logged and its label left out.
		addLabel(sheet, 0, 0, "ТСМ: "+EsaleActivity.ca_num);
		try {
			addLabel(sheet, 5, 0, "Дата: "+helper.getDateToStringShort(Integer.toString(date_int1))+"-"+helper.getDateToStringShort(Integer.toString(date_int2)));
		} catch (ParseException e) {
			Log.e("DateError", e.getMessage());
		}
		
		// Index 3 excludes only NPL, UHT and Butter, so groups named Гигиена appear in both report
		// 2 and report 3.
		if (index==2) where_sql="WHERE (grp_short_name='NPL' OR grp_short_name='UHT' OR grp_short_name='Butter' OR grp_short_name='Гигиена')";
		if (index==3) where_sql="WHERE (grp_short_name<>'NPL' AND grp_short_name<>'UHT' AND grp_short_name<>'Butter')";
		
		if (base_position_id==0)
    	   model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2));
    	else
    	    if (! EsaleActivity.is_tsm)
    	    	model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2)+" AND (SELECT base_id FROM clients WHERE _id=client_id)='"+String.valueOf(base_id).replace("'", "''")+"'");
    		else
    	    	model=helper.getNewCheckByWhere(" WHERE check_date>="+Integer.toString(date_int1)+" AND check_date<="+Integer.toString(date_int2)+" AND IFNULL((SELECT base_name FROM clients WHERE _id=client_id),'')='"+String.valueOf(base_name).replace("'", "''")+"'");
    	
		model.moveToFirst();  
		// The header cursor and the per-client answer cursor share where_sql and ORDER BY, so
		// their columns match.
		c=helper.getReadableDatabase().rawQuery("SELECT _id, grp_id, name, grp_name FROM dic_newcheck "+where_sql+" ORDER BY grp_order_num, grp_id, _id", null);
		c.moveToFirst();
		
		//Закладываем 1 строку в начале под заголовок + 1 и до начала таб. часть 
		i = 2;
		
		// Same counters as in the HTML report: ball0 and ball1 count answers 0 and 1, ballm counts
		// every answer except 2.
		int[] ball0 = new int[c.getCount()];
		int[] ball1 = new int[c.getCount()];
		int[] ballm = new int[c.getCount()];
		
		String last_grp=c.getString(3).toString();
		int cc=0; //col count
		addHeader(sheet, 0, i, "№");
		addHeader(sheet, 1, i, "ТОРГОВАЯ ТОЧКА");
		addHeader(sheet, 2, i, "ТОРГОВЫЙ АГЕНТ");
		
		// The first three headers span the group row and the question row, rows 2 and 3.
		sheet.mergeCells(0, i, 0, i+1);
		sheet.mergeCells(1, i, 1, i+1);
		sheet.mergeCells(2, i, 2, i+1);
		
		sheet.setColumnView(0, 5);
		sheet.setColumnView(1, 30);
		sheet.setColumnView(2, 18);
				
		// Question names go in row 3 from column 3. Group names are merged over their questions in
		// row 2.
		for (int jj = 0; jj < c.getCount(); jj++) {
			addHeaderMini(sheet, jj+3, i+1, c.getString(2));
			// Trace with groups A,A,B: at jj=2 the change merges A over columns 3 to 4. The
			// last-column branch then merges B over column 5 alone.
			if (! last_grp.equals(c.getString(3).toString()))
			{
				// The group header is merged over the columns of the group just finished.
				sheet.mergeCells(jj+3-cc, i, jj+3-1,i);
				addHeader(sheet, jj+3-cc, i, last_grp);
				last_grp=c.getString(3).toString();
				cc=0;
			}			
			// On the last column the current group is closed, this column included.
			if (jj==c.getCount()-1)
			{
				// cc has not yet been bumped for this column, so the range jj+3-cc..jj+3 covers
				// the current group's earlier columns and this one.
				sheet.mergeCells(jj+3-cc, i, jj+3, i);
				addHeader(sheet, jj+3-cc, i, last_grp);
			}
			cc++;
			c.moveToNext();
		  }
		  
		int last_i=0;
		// Client k goes in row k+4, right under the two header rows. last_i keeps the last k, not
		// a row number.
		for ( int k = 0; k < model.getCount(); k++) {
			last_i=k;
		    //№
			addLeft(sheet, 0, k+4, Integer.toString(k+1));
	        // Торговая точка и торговый агент
		    addLeft(sheet, 1, k+4, helper.getNewCheckClientName(model));
		    addLeft(sheet, 2, k+4, helper.getNewCheckclient_base_name(model));
		    //Цикл по набору вопросов
		    c=helper.getReadableDatabase().rawQuery("SELECT IFNULL((SELECT check1 FROM doc_newcheck_list WHERE doc_newcheck_id="+Integer.toString(helper.getNewCheckid(model))+" AND newcheck_id=dic_newcheck._id),0) FROM dic_newcheck "+where_sql+" ORDER BY grp_order_num, grp_id, _id", null);
	    	c.moveToFirst();
	    	for (int jj = 0; jj < c.getCount(); jj++)
	    	{
	    		// A 2 is written as "-" and skipped by the counters, as in the HTML report.
	    		if(c.getInt(0)==2) addCenter(sheet, jj+3, k+4, "-");
	    		else
	    		{
			       addCenter(sheet, jj+3, k+4, Integer.toString(c.getInt(0)));

			       if(c.getInt(0)==0) ball0[jj]=ball0[jj]+1;
			       if(c.getInt(0)==1) ball1[jj]=ball1[jj]+1;
			    
			       ballm[jj]=ballm[jj]+1;
	    		}
		       c.moveToNext();
	    	}
	    	model.moveToNext();
		}
		//Итоги - через 2 пустые строки после последней точки
		i=last_i+2;
		i++;
		i++;
		addHeaderMini(sheet, 0, i+3, "");
		addHeaderMini(sheet, 1, i+3, "ВСЕГО 1");
		addHeader(sheet, 2, i+3, "");
		for (int jj = 0; jj < c.getCount(); jj++) {
			addHeader(sheet, jj+3, i+3, Integer.toString(ball1[jj]));
		  }
		i++;
		addHeaderMini(sheet, 0, i+3, "");
		addHeaderMini(sheet, 1, i+3, "ВСЕГО 0");
		addHeader(sheet, 2, i+3, "");
		for (int jj = 0; jj < c.getCount(); jj++) {
			addHeader(sheet, jj+3, i+3, Integer.toString(ball0[jj]));
		  }
		i++;
		i++;
		addHeaderMini(sheet, 0, i+3, "");
		addHeaderMini(sheet, 1, i+3, "МАКСИМАЛЬНЫЙ БАЛЛ");
		addHeader(sheet, 2, i+3, "");
		for (int jj = 0; jj < c.getCount(); jj++) {
			addHeader(sheet, jj+3, i+3, Integer.toString(ballm[jj]));
		  }
		i++;
		i++;
		addHeaderMini(sheet, 0, i+3, "");
		addHeaderMini(sheet, 1, i+3, "КАЧЕСТВО ДИСТРИБУЦИИ (ВСЕГО+ делить на МАКС. БАЛЛ)");
		addHeader(sheet, 2, i+3, "");
		for (int jj = 0; jj < c.getCount(); jj++) {
			// Integer percent, e.g. 3 of 4 gives 75%; "-" when no answer was scored.
			if (ballm[jj]==0) addHeader(sheet, jj+3, i+3, "-");
			else addHeader(sheet, jj+3, i+3, Integer.toString(ball1[jj]*100/ballm[jj])+"%");
		  }	
		// After these steps i is last_i+12, so the notes header lands at row last_i+17 (19 for 3
		// clients).
		i++;
		i++;
		i++;

		
		//Документированные ответы
		addHeader(sheet, 0, i+5, "№");
		addHeader(sheet, 1, i+5, "ТОРГОВАЯ ТОЧКА");
		addHeader(sheet, 2, i+5, "ТОРГОВЫЙ АГЕНТ");
		addHeader(sheet, 3, i+5, "КОРРЕКТИРУЮЩЕЕ ДЕЙСТВИЕ КОМАНДЫ ДИСТРИБУТОРА");
		// Each notes column is a merged band of cells; the client rows below use the same bands so
		// they line up.
		sheet.mergeCells(3, i+5, 20, i+5);
		addHeader(sheet, 21, i+5, "ОТВЕТСТВЕННЫЙ");
		sheet.mergeCells(21, i+5, 26, i+5);
		addHeader(sheet, 27, i+5, "ДАТА ИСПОЛНЕНИЯ");
		sheet.mergeCells(27, i+5, 32, i+5);
		addHeader(sheet, 33, i+5, "СТАТУС ИСПОЛНЕНИЯ");
		sheet.mergeCells(33, i+5, 36, i+5);
		
		// The group filter is rebuilt as an AND fragment because here it goes inside a COUNT
		// subquery that already has a WHERE.
		where_sql="";
		if (index==2) where_sql=" AND (grp_short_name='NPL' OR grp_short_name='UHT' OR grp_short_name='Butter' OR grp_short_name='Гигиена')";
		if (index==3) where_sql=" AND (grp_short_name<>'NPL' AND grp_short_name<>'UHT' AND grp_short_name<>'Butter')";
		
		model.moveToFirst();
		for ( int k = 0; k < model.getCount(); k++) {
		    //№
			addLeft(sheet, 0, k+3+i+3, Integer.toString(k+1));
	        // Торговая точка и торговый агент
		    addLeft(sheet, 1, k+3+i+3, helper.getNewCheckClientName(model));
		    addLeft(sheet, 2, k+3+i+3, helper.getNewCheckclient_base_name(model));
		    // Notes rows of this check whose group has at least one question passing the filter,
		    // each with the group's short name.
		    c=helper.getReadableDatabase().rawQuery("SELECT IFNULL(notes,''), IFNULL((SELECT IFNULL(grp_short_name,'') FROM dic_newcheck WHERE grp_id=doc_newcheck_grp.newcheck_grp_id LIMIT 1) ,'') FROM doc_newcheck_grp WHERE (SELECT COUNT(*) FROM dic_newcheck WHERE grp_id=doc_newcheck_grp.newcheck_grp_id "+where_sql+")<>0 AND doc_newcheck_id="+Integer.toString(helper.getNewCheckid(model))+" ", null);
	    	c.moveToFirst();
	    	String notes_str="";
	    	String notes_a="";
	    	for (j=0;j<c.getCount();j++)
	    	{
	    		// Only non-empty notes are kept, joined as "short:notes" with ",  " between them,
	    		// e.g. "NPL:a,  UHT:b".
	    		if (! c.getString(0).toString().equals(""))
	    		{
	    		  notes_str+=notes_a+c.getString(1).toString()+":"+c.getString(0).toString();
	    		  notes_a=",  ";
	    		}
	    		c.moveToNext();
	    	}
	    	// Client k's notes sit at row i+6+k, directly under the notes header at row i+5.
	    	addLeft(sheet, 3, k+3+i+3, notes_str);
	    	sheet.mergeCells(3, k+3+i+3, 20, k+3+i+3);
			sheet.mergeCells(21, k+3+i+3, 26, k+3+i+3);
			sheet.mergeCells(27, k+3+i+3, 32, k+3+i+3);
			sheet.mergeCells(33, k+3+i+3, 36, k+3+i+3);			
	    	
	    	model.moveToNext();
		}
		
	}

	/**
	 * Each add helper writes one text cell with one of the shared formats. They need
	 * createCellFormats to have run, so the format fields are set.
	 */
	private void addCenter(WritableSheet sheet, int column, int row, String s)
			throws WriteException, RowsExceededException {
		Label label;
		label = new Label(column, row, s, cell_format_center); 
		sheet.addCell(label);
	}

	/**
	 * Writes a numeric cell rather than a text label, so the value stays a number in Excel.
	 */
	private void addCenterInt(WritableSheet sheet, int column, int row,
			Integer integer) throws WriteException, RowsExceededException {
		jxl.write.Number number;
		number = new jxl.write.Number(column, row, integer, cell_format_center);
		sheet.addCell(number);
	}

	private void addHeader(WritableSheet sheet, int column, int row, String s)
			throws WriteException, RowsExceededException {
		Label label = new Label(column, row, s, cell_format_header);  
		sheet.addCell(label);
	}

	private void addHeaderMini(WritableSheet sheet, int column, int row, String s)
			throws WriteException, RowsExceededException {
		Label label = new Label(column, row, s, cell_format_header_mini);  
		sheet.addCell(label);
	}
	
	private void addLabel(WritableSheet sheet, int column, int row, String s)
			throws WriteException, RowsExceededException {
	  Label label = new Label(column, row, s, cell_format_label); 
	  sheet.addCell(label);
	}

	private void addLeft(WritableSheet sheet, int column, int row, String s)
			throws WriteException, RowsExceededException {
  	 Label label;
	 label = new Label(column, row, s, cell_format_left);
	 sheet.addCell(label);
	}

	private void addLeftWrap(WritableSheet sheet, int column, int row, String s)
			throws WriteException, RowsExceededException {
		Label label;
		label = new Label(column, row, s, cell_format_left_wrap);
		sheet.addCell(label);
	}

	/**
	 * Shared cell formats, assigned in createCellFormats and reused for every cell of the
	 * workbook.
	 */
	private WritableCellFormat cell_format_header,cell_format_header_mini;
	private WritableCellFormat cell_format_left,cell_format_left_wrap;
	private WritableCellFormat cell_format_center;
	private WritableCellFormat cell_format_label;
	

	
}
