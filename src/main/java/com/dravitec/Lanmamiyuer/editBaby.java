/*
 * Lets the user change a stored baby profile (picture, sex, name and birth date), kept through
 * ConfigAbout under "babypic", "sex", "name" and "babybirth". onCreate loads these keys into the
 * views and sets three number wheels to the stored date or to today. Each edit gesture sets
 * isEdit, so the back and nohuiyun buttons ask before leaving. save() writes sex and name, checks
 * the wheel date with checkBirthday, and only if the date passes does it store the date as
 * yyyyMMdd, tell mainActivity about a changed date and finish with RESULT_OK.
 */
package com.dravitec.Lanmamiyuer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvovio.common.ConfigAbout;
import com.telvovio.common.Mydebug;
import com.telvovio.common.NumericWheelAdapter;
import com.telvovio.common.OnWheelChangedListener;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class editBaby extends Activity {
	private Activity mActivity;
	private ImageView babypic;
	private ImageButton back, boy, girl;
	private Button btn_img;
	long now;
	WheelView year, month, day;
	Button nohuiyun;
	private Button save;
	int now_year;
	int now_month;
	int now_day;
	String babybirth;
	String sex;
	String name;
	int type;
	EditText baby_name;
	String imgurl;
	/**
	 * Set by a change of sex, picture or wheel, or by a typed name that differs from the stored
	 * one; it decides whether leaving shows the save prompt.
	 */
	boolean isEdit;
	boolean flag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editbaby);
		mActivity = this;

		back = (ImageButton) mActivity.findViewById(R.id.edit_back);
		save = (Button) mActivity.findViewById(R.id.save);
		btn_img = (Button) mActivity.findViewById(R.id.btn_img);
		boy = (ImageButton) mActivity.findViewById(R.id.boy);
		girl = (ImageButton) mActivity.findViewById(R.id.girl);
		babypic = (ImageView) findViewById(R.id.babypic);
		baby_name = (EditText) findViewById(R.id.baby_name);
		nohuiyun = (Button) findViewById(R.id.nohui);
		
		// The stored value is the content URI string that onActivityResult wrote. inSampleSize 4
		// decodes a bitmap a quarter as wide and as high, so one sixteenth of the pixels. A
		// failure is only printed and leaves the layout's default image.
		imgurl=ConfigAbout.Readconfig(this, "babypic");
		type=getIntent().getIntExtra("type", -1);
		if (imgurl != null) {
			try {
				Uri myUri = Uri.parse(imgurl);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				InputStream in = getContentResolver().openInputStream(myUri);
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				babypic.setImageBitmap(bitmap);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// With no stored picture, the "type" extra picks the placeholder: 0 and 1 have their
			// own drawables, and -1 (extra absent) or any other value gets the general one.
			if(type==0){
				babypic.setImageResource(R.drawable.beiyun);
			}else if(type==1){
				babypic.setImageResource(R.drawable.huaiyun);
			}else{
				babypic.setImageResource(R.drawable.mybabys);
			}	
		}
		
		nohuiyun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A typed name counts as an edit only when a stored name exists and the trimmed
				// text differs from it.
				if(!isEdit&&name!=null&&!baby_name.getText().toString().trim().contentEquals(name)){
	    	   	   	isEdit=true;
	    	   	}
		    	   if(isEdit){
		    		   dialog();
		    	   }else{
		    		   finish();
		    	   }
			}
		});
		sex=ConfigAbout.Readconfig(this, "sex");
		// Only the exact female value selects girl. Null, empty or any other value highlights boy,
		// which matches the male default that save() writes.
		if (sex!=null&&sex.length() > 0&&sex.contentEquals("女")) {
			girl.setBackgroundResource(R.drawable.sexsel);
			boy.setBackgroundResource(0);
		} else {
			boy.setBackgroundResource(R.drawable.sexsel);
			girl.setBackgroundResource(0);
		}
		boy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isEdit=true;
				boy.setBackgroundResource(R.drawable.sexsel);
				girl.setBackgroundResource(0);
				sex = "男";
			}
		});
		girl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isEdit=true;
				girl.setBackgroundResource(R.drawable.sexsel);
				boy.setBackgroundResource(0);
				sex = "女";
			}
		});
		name=ConfigAbout.Readconfig(this, "name");
		if(name!=null&&name.length()>0){
			baby_name.setText(name);
		}
		babybirth=ConfigAbout.Readconfig(this, "babybirth");
		// The stored date is eight digits split by position: year from characters 0 to 4, month
		// from 4 to 6, day from 6 on. Any other length falls back to today.
		if(babybirth!=null&&babybirth.length()==8){
			now_year=Integer.parseInt(babybirth.substring(0,4));
			now_month=Integer.parseInt(babybirth.substring(4,6));
			now_day=Integer.parseInt(babybirth.substring(6));
		}else{
			Calendar c = Calendar.getInstance();
			now_year = c.get(Calendar.YEAR);
			now_month=c.get(Calendar.MONTH)+1;
			now_day=c.get(Calendar.DAY_OF_MONTH);
		}
		
		Mydebug.print("now_year:" + now_year + ",now_month:" + now_month
				+ ",now_day:" + now_day);

		year = (WheelView) findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(2006,
				Calendar.getInstance().get(Calendar.YEAR) + 1);
		year.setAdapter(numericWheelAdapter1);
		// The year wheel starts at 2006, so the item index is the year minus 2006. The month and
		// day indexes are one less than their values.
		year.setCurrentItem(now_year-2006);

		month = (WheelView) findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1,
				12);
		month.setAdapter(numericWheelAdapter2);
		month.setCurrentItem(now_month - 1);

		day = (WheelView) findViewById(R.id.day);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1,
				getYearMonthday(now_year, now_month));
		day.setAdapter(numericWheelAdapter3);
		day.setCurrentItem(now_day-1);

		addChangingListener(year, "year");
		addChangingListener(month, "year");
		addChangingListener(day, "day");

		// rebuild the day wheel whenever year or month changes

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			// Rebuilds the day wheel for the new year and month and selects its middle item. For
			// 31 days that is index 15, day 16; for 28 days it is index 14, day 15. The day chosen
			// before is dropped.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int dayNum = getYearMonthday(year.getCurrentItem() + 2006,
						(month.getCurrentItem() + 1));
				day.setAdapter(new NumericWheelAdapter(1, dayNum));
				day.setCurrentItem(dayNum / 2);
			}
		};

		year.addChangingListener(wheelListener);
		month.addChangingListener(wheelListener);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isEdit&&name!=null&&!baby_name.getText().toString().trim().contentEquals(name)){
    	   	   	isEdit=true;
    	   	}
	    	   if(isEdit){
	    		   dialog();
	    	   }else{
	    		   finish();
	    	   }
			}
		});
		btn_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click counts as an edit even if the picker is then cancelled.
				isEdit=true;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			
			}
		});
	}
	
	public void save(){
		// Sex and name are written before the date check, so they stay stored even when the error
		// dialog appears and the screen stays open.
		ConfigAbout.WriteConfig(mActivity, "sex", sex != null ? sex : "男");
		ConfigAbout.WriteConfig(mActivity, "name", baby_name.getText().toString().trim());
		// The old date is read before the new one is written so the two can be compared below.
		babybirth=ConfigAbout.Readconfig(this, "babybirth");
		int y=year.getCurrentItem() + 2006,
				m=month.getCurrentItem() + 1 ,
				d=day.getCurrentItem() + 1;
		if(!checkBirthday(y,m,d)){
			errorDialog ed=new errorDialog(this);
			ed.show();
		}else{
		String sy=y+"";
		String sm=m+"";
		// Pads to two digits, e.g. 3 becomes "03", keeping the eight-character form that onCreate
		// splits by position.
		if(sm.length()==1){
			sm="0"+sm;
		}
		String sd=d+"";
		if(sd.length()==1){
			sd="0"+sd;
		}
		Mydebug.print(sy+","+sm+","+sd);
		WriteConfig(sy+sm+sd);
		// ChangeType runs only when there was no stored date or the new string differs from it.
		if(babybirth==null||!babybirth.contentEquals(sy+sm+sd)){
			Mydebug.print("change type");
			mainActivity.ChangeType(y,m,d);
		}
		Toast.makeText(mActivity, "宝宝信息保存成功！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		this.finish();
		}
	}
	
	/**
	 * Non-lenient parsing refuses out-of-range fields such as day 31 of a 30-day month; the
	 * java.text.ParseException is declared and passes to the caller.
	 */
	public static Date getDate(String time, String format) throws ParseException {
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(format);
            df.setLenient(false);
            date = df.parse(time);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
	/**
	 * Accepts an age under six years, an age of exactly six years, zero months and zero days, or a
	 * future date fewer than 280 days ahead. It overwrites now_year, now_month and now_day with
	 * today.
	 */
	private boolean checkBirthday(int year,int month,int day){
		Calendar now = Calendar.getInstance();
		now_year = now.get(Calendar.YEAR);
		now_month=now.get(Calendar.MONTH)+1;
		now_day=now.get(Calendar.DAY_OF_MONTH);
		int d=now_day-day,m=now_month-month,y=now_year-year;
		
		Date c1 = null,c2=null;
		try {
            c1=getDate(year+"/"+month+"/"+day, "yyyy/MM/dd");
            c2=getDate(now_year+"/"+now_month+"/"+now_day, "yyyy/MM/dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
		// Whole days, truncated. The value is negative for a future date, so a date 100 days ahead
		// gives -100 and passes the 280 limit.
		int dayNum=(int) ((c2.getTime()-c1.getTime())/1000/3600/24);
		boolean flag=false;
		
		// Borrows a month when the day difference is negative. With today on day 5 and a birth day
		// of 20, d is -15; with a 30-day previous month d becomes 15 and m drops by one.
		if(d<0){  
			m--;  
			now.add(Calendar.MONTH, -1);  
			int mDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);  
			d = d + mDays;  
		} 
		// Borrows a year, e.g. m = -3 becomes 9 and y drops by one.
		if( m < 0 ){  
			m=(m + 12)%12;  
			y--;  
		}
		
		
		if(y>=0&&m>=0&&d>=0){	
			Mydebug.print("年龄>0");
			Mydebug.print("年龄："+y+"年"+m+"月"+d+"天");
			if(y>=6){
				if(y==6&&m==0&&d==0){flag=true;}
				else flag=false;
			}else{
				flag=true;	
			}
		}else{
			if(-dayNum>=280){
				flag=false;
			}else{				
				flag=true;
			}
		}
		return flag;
	}
	private boolean WriteConfig(String birthday) {
		try {
			Mydebug.print("babybirth:" + birthday);
			ConfigAbout.WriteConfig(this, "babybirth", birthday+"");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	 /**
	  * Shown only when isEdit is true. "Yes" runs save(), which may still show the error dialog
	  * and keep the screen open; "no" closes without calling save().
	  */
	 protected void dialog(){
   	   AlertDialog.Builder builder=new AlertDialog.Builder(this);
   	   builder.setMessage("是否保存？");
   	   builder.setTitle("宝宝信息已修改");
   	   builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				save();
				
			}
		});
   	   builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mActivity.finish();
			}
		});
   	   AlertDialog alertDia=builder.create();
         
   	   alertDia.show();
      }
	
	/**
	 * Months 1, 3, 5, 7, 8, 10 and 12 get 31 days and the rest 30. Month 2 gets 29 only when the
	 * year is divisible by 4 and not by 100, so 2008 gives 29 and 2100 gives 28.
	 */
	public int getYearMonthday(int year, int month) {
		int day = 30;
		boolean flag = year % 4 == 0 && year % 100 != 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;

		}
		return day;
	}

	
	/**
	 * label is not read.
	 */
	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// a changed date counts as an edit, so back asks before leaving
				isEdit=true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code. On RESULT_OK it shows the picture at one sixteenth of the
		// pixels and stores its URI for onCreate to reload; only IOException is caught.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in,null, options);
				in.close();
				babypic.setImageBitmap(bitmap);
				ConfigAbout.WriteConfig(mActivity, "babypic", uri.toString());
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
