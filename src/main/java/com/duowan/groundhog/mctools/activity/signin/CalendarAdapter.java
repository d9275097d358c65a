/*
 * Builds a six-week sign-in calendar grid and draws each day cell in a list adapter, marking
 * signed days, days that can still be signed late, today, the selected day and any activity that
 * starts on a day. The constructors turn a month offset and a base date into a real year and
 * month. setYearMonth then fills the 42 cells with trailing days of the previous month, the
 * month's own days and leading days of the next month. parseSignMarks maps a string of per-day
 * digits onto signStates by date offset; getView reads cells and signStates, and its click
 * handlers set selectedIndex, refresh the grid and send a status code to the SignInFragment.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.sign.SignActivityItem;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CalendarAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the leap-year result of CalendarUtil.isLeapYear for the shown year; every daysInMonth
     * call gets it, including the one for the previous month.
     */
    private boolean firstWeekday = false; 
    private int daysInMonth = 0;
    /**
     * Count of previous-month cells before day 1. setYearMonth turns 0 into 7, so it lies between
     * 1 and 7 and cell 0 is always a previous-month day.
     */
    private int leadingBlanks = 0;
    private int prevMonthDays = 0;
    private int prevMonth;
    private int prevYear;
    private int nextMonth;
    private int nextYear;

    /**
     * Six weeks of seven days. With at most 7 leading cells and 31 days, at most 38 cells are
     * used, so cells 38 to 41 always fall in the next month.
     */
    private DateCell cells[] = new DateCell[6*7];
    /**
     * Sign state per cell, written by parseSignMarks from one digit per day; getView treats 1 as
     * signed.
     */
    private int signStates[] = new int[6*7]; 

    private CalendarUtil calendarHelper = null;
    private Resources resources = null;
    SignInFragment listener;
    private ArrayList<SignActivityItem> activityItems;
    private Drawable placeholderDrawable = null;
    private String yearText = "";
    private String monthText = "";
    private String dayText = "";

    // date formatter
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

    /**
     * Grid position of today, or -1 while today is not among the cells; fillCells also selects it.
     */
    private int todayIndex = -1;
    int selectedIndex = -1;
    
  private int[] signedDays = null;
  private String activityStart = "";
  private String activityEnd = "";
  private String placeholderText = "";
  private String emptyText = "";
  private String headerText = "";
	private String todayString = "";
	private String todayYear = "";
	private String todayMonth = "";
	private String todayDay = "";
	private Typeface typeface;

	String rangeStart;
	String rangeEnd;
	String currentDate;
	boolean signEnabled;
	String markedDates;
	/**
	 * Despite the names, these hold the dates of cell 0 and cell 41, the first and last visible
	 * days, which bound the range parseSignMarks works on.
	 */
	private String prevMonthLastDate;
	private String nextMonthFirstDate;

  public CalendarAdapter(SignInFragment listener,Context context, Resources resources, int month, int year,int dayYear,int dayMonth,int dayDate,ArrayList<SignActivityItem> activityItems){
  	this();
  	this.activityItems = activityItems;
      this.context = context;
      this.listener = listener;
      calendarHelper = new CalendarUtil();
      this.resources = resources;
      typeface = Typeface.createFromAsset(context.getAssets(), "fonts/calendar.ttf");

      // month is an offset added to dayMonth; the year argument is not read. Example: dayMonth 5
      // with offset -1 gives a sum of 4, so the result is month 4 of dayYear.
      int realMonth;
      int realYear;
      if (dayMonth+month>0) {
      	// A sum divisible by 12 means December of the year before the quotient. Example: a sum of
      	// 12 gives dayYear + 1 - 1 = dayYear, and month 0 + 12 = 12.
      	if (((dayMonth+month)%12)==0) {
      		realYear = dayYear+(dayMonth+month)/12-1;
      		realMonth = (dayMonth+month)%12+12;
      	}else{
      		realYear = dayYear+(dayMonth+month)/12;
          realMonth = (dayMonth+month)%12;
      	}
      } else {
      	// Sums of zero or less count backwards, because Java keeps the sign on % and /. A sum of 0
      	// gives December of dayYear-1, -1 gives November of dayYear-1, and -12 gives December of
      	// dayYear-2.
      	realMonth = 12+(dayMonth+month)%12;
        realYear = dayYear-1+(dayMonth+month)/12;
        int wrappedMonth = realMonth%12;
      }
      // yearText must be set before setYearMonth runs, because that method reads it for the
      // previous and next years.
      yearText = String.valueOf(realYear);
      monthText = String.valueOf(realMonth);
      dayText = String.valueOf(dayDate);
      setYearMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));
  }

  public CalendarAdapter(SignInFragment listener,Context context, Resources resources, int month, int year,int dayYear,int dayMonth,int dayDate,String start,String end,String current,boolean signEnabled,ArrayList<SignActivityItem> activityItems){
  	// Runs the chained constructor first, so the visible bounds that parseSignMarks needs are
  	// already set.
  	this(listener,context, resources, month, year,dayYear,dayMonth,dayDate,activityItems);
  	this.rangeStart = start;
  	this.rangeEnd = end;
  	this.currentDate = current;
  	this.signEnabled = signEnabled;
  	markedDates = parseSignMarks(currentDate,rangeStart,rangeEnd,prevMonthLastDate,nextMonthFirstDate);
  }
  
  public CalendarAdapter() {
      // The format "yyyy-M-d" gives unpadded parts such as "2014-6-1". Cell dates are built the
      // same way, so the string comparisons in fillCells and isSignableDate line up.
      Date shipDate = new Date();
      todayString = dateFormat.format(shipDate);
      String[] str = todayString.split("-");
      todayYear = str[0];
      todayMonth = str[1];
      todayDay = str[2];
  }

  @Override
  public int getCount() {
      // Always 42, one per grid cell, whatever the month.
      return cells.length;
  }

  @Override
  public Object getItem(int position) {
      return position;
  }

  @Override
  public long getItemId(int i) {
      return i;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
      DayViewHolder viewHolder = null;

      if (null == convertView) {
          convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
          viewHolder = new DayViewHolder();
          viewHolder.dayText = (TextView) convertView.findViewById(R.id.tvtext);
          viewHolder.signMark  = convertView.findViewById(R.id.sign_mark);
          viewHolder.activityImage  = (ImageView) convertView.findViewById(R.id.activity_image);
          convertView.setTag(viewHolder);
      } else {
      	viewHolder =  (DayViewHolder) convertView.getTag();
      }
      
    final DateCell cell = cells[position];
  	// The label is bold and 1.2 times the normal size.
  	SpannableString ss = new SpannableString(cell.label);  
  	ss.setSpan(new StyleSpan(Typeface.BOLD), 0, cell.label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
  	ss.setSpan(new RelativeSizeSpan(1.2f), 0, cell.label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 

  	viewHolder.dayText.setText(ss);
  	viewHolder.dayText.setTextColor(0xffebdcc2);
  	viewHolder.dayText.setTypeface(typeface);
  	
		// Falls back to -1 when the date cannot be parsed; findActivity treats -1 as no activity.
		// An activity matches only when its startDate equals this value exactly.
		long valueDateToLong = DateFormatUtils.parseDateMillis(cell.date,-1);
  	
		final SignActivityItem activity = findActivity(valueDateToLong);
  	
  	final int signState = signStates[position];
  	if (activity != null) {
  		if (!StringUtil.isEmpty(activity.iconUrl)) {
    		viewHolder.activityImage.setVisibility(View.VISIBLE);
    	  String imgUrl = activity.iconUrl.startsWith("http")? activity.iconUrl:"http://img.cdn.example"+activity.iconUrl;
    	  ImageLoader.displayImageFlagged(context, imgUrl, viewHolder.activityImage, true);
  			// The activity image replaces the day number when the day is signed, signing is off,
  			// or the day is not signable. Otherwise the image shows under an empty day text and
  			// does not react to clicks.
  			if (signState == 1  || signEnabled == false || !isSignableDate(cell.date)) {
	  			viewHolder.dayText.setVisibility(View.GONE);
	  	  	viewHolder.activityImage.setClickable(true);
	  			viewHolder.activityImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
		  	  		StatisticsUtil.onEvent(context,"sign_activity_click_num/"+activity.id,"sign_activity_click_num");
	  				 showDetailDialog(activity.imageUrl,activity.refLinkUrl);
						}
					});
	  			
	  		}else{
	  			viewHolder.activityImage.setClickable(false);
	  			viewHolder.dayText.setVisibility(View.VISIBLE);
	  			viewHolder.dayText.setText("");
	  		}
    	} else {
    		viewHolder.activityImage.setVisibility(View.GONE);
  			viewHolder.dayText.setVisibility(View.VISIBLE);
    	}
  	} else {
  		viewHolder.activityImage.setVisibility(View.GONE);
			viewHolder.dayText.setVisibility(View.VISIBLE);
  	}

  	// Days of the shown month get a different color from the spill-over days of the neighbouring
  	// months.
  	if ((position < daysInMonth + leadingBlanks) && (position >= leadingBlanks)) {
          
          viewHolder.dayText.setTextColor(0xffddc4a2);
      }

    // Status codes sent to the fragment: 1 for a signed day, 2 with the date for a late sign-in,
    // and 3 for today when it is unsigned.
    if (signState == 1) {
	    viewHolder.signMark.setBackgroundResource(R.drawable.signed);
		  viewHolder.signMark.setVisibility(View.VISIBLE);
		  viewHolder.dayText.setTextColor(0xffc19b79);
    	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					notifyDataSetChanged();
					listener.setStatus(1,null);
				}
			});
		} else if(signEnabled && isSignableDate(cell.date)){
  		viewHolder.signMark.setVisibility(View.VISIBLE);
  		viewHolder.signMark.setBackgroundResource(R.drawable.sign_late);
      viewHolder.dayText.setTextColor(0xfffbbc3d);
      convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					notifyDataSetChanged();
					listener.setStatus(2,cell.date);
				}
			});
		} else{
			// The day is neither signed nor signable. The mark is hidden for cells after today,
			// but only when today sits past cell 0. It is also hidden for cells dated before
			// today, where daysBetween(today, date) > 0.
			if (todayIndex > 0 && todayIndex - position < 0) {
				 viewHolder.signMark.setVisibility(View.GONE);
				 viewHolder.dayText.setTextColor(0xffddc4a2);
			} else if (daysBetween(todayYear+"-"+todayMonth+"-"+todayDay, cell.date) > 0) {
				viewHolder.signMark.setVisibility(View.GONE);
			}
		}
    
    if (position == todayIndex) {
    	 // Today gets white text on green unless it is selected; the selection block below then
    	 // applies the same colors.
    	 if (selectedIndex != todayIndex) {
	    		viewHolder.dayText.setTextColor(0xFFFFFFFF);
	    		convertView.setBackgroundColor(0xff80c26a);
    	 }
    	 convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
	      	notifyDataSetChanged();
					if(signState == 1){
	          listener.setStatus(1,null);
	        }else{
	          listener.setStatus(3,null);
	        }
				}
			});
			
		}else{
    	viewHolder.dayText.setBackgroundColor(0x0);
    }
    
    //设置选择日期效果
    if (selectedIndex >= 0 && selectedIndex == position) {
    	// Restores the label, which the activity branch may have blanked.
    	viewHolder.dayText.setText(ss);
    	viewHolder.dayText.setBackgroundResource(R.drawable.sign_selected);
    	if (position == todayIndex) {
    		viewHolder.dayText.setTextColor(0xFFFFFFFF);
    		convertView.setBackgroundColor(0xff80c26a);
			}else{
    		viewHolder.dayText.setTextColor(0xff80c26a);
			}
    }
    
      return convertView;
  }
  
  
  public void setYearMonth(int year,int month){
		 // get the helper to handle leap years
  	firstWeekday = calendarHelper.isLeapYear(year);

      // get the number of days in that month
      daysInMonth = calendarHelper.daysInMonth(firstWeekday,  month);

      // get the position of the first day of the month
      leadingBlanks = calendarHelper.firstWeekdayOf(year, month);
      // A month that starts at column 0 gets a full row of the previous month instead of none.
      if (leadingBlanks==0) {
			leadingBlanks = 7;
		}
      if ((month-1) == 0) {
    	  prevMonthDays = calendarHelper.daysInMonth(firstWeekday, 12);
	  } else {
    	  prevMonthDays = calendarHelper.daysInMonth(firstWeekday,  month-1);
	  }
      
      
      // Previous and next years come from yearText, not from the year parameter, so yearText must
      // match year.
      if ((month-1) == 0) {
		  prevYear = Integer.valueOf(yearText)-1;
		  prevMonth = 12;
		  prevMonthDays = calendarHelper.daysInMonth(firstWeekday,  12);
	  } else {
		  prevYear = Integer.valueOf(yearText);
		  prevMonth = month-1;
		  prevMonthDays = calendarHelper.daysInMonth(firstWeekday,  prevMonth);
	  }
    
      
      if ((month+1) == 13) {
		  nextYear = Integer.valueOf(yearText)+1;
		  nextMonth = 1;
	  } else {
		  nextYear = Integer.valueOf(yearText);
		  nextMonth = month+1;
	  }

    
      // fill in the calendar array with items
      fillCells(year, month);
      
      // dates of the first and the last visible cell
      if ((month-1) == 0) {
    	  // The label of cell 0 always belongs to the previous month and that of cell 41 to the
    	  // next month, so the dates are correct. Example: April 2014 with three leading cells
    	  // gives "2014-3-29".
    	  prevMonthLastDate = (Integer.valueOf(yearText)-1)+"-"+12+"-"+cells[0].label;		 
	  } else {
		  prevMonthLastDate = yearText+"-"+(month-1)+"-"+cells[0].label;		  
	  }
      
      if ((month+1) == 13) {
    	  nextMonthFirstDate = (Integer.valueOf(yearText)+1)+"-"+1+"-"+cells[41].label;		 
	  } else {
		  nextMonthFirstDate = yearText+"-"+(month+1)+"-"+cells[41].label;		  
	  }
	}
  

  private void fillCells(int year, int month) {
    int index;
    int startDay = 1;
    int j = 0;
    for (index = 0; index < cells.length; index++) {
        if (index < leadingBlanks) {
      	  // Counts back from the end of the previous month. Example: prevMonthDays 30 and
      	  // leadingBlanks 3 give days 28, 29 and 30 in cells 0 to 2.
      	  j = prevMonthDays-leadingBlanks+1+index;
            cells[index] = new DateCell(j+"",prevYear+"-"+prevMonth+"-"+j);
            if (todayYear.equals(String.valueOf(prevYear)) && todayMonth.equals(String.valueOf(prevMonth)) && todayDay.equals(j+"")) {
				todayIndex = index;
				selectedIndex = todayIndex;
			}
        } else if (index < daysInMonth + leadingBlanks) {
            int currentDay = index - leadingBlanks + 1;
            cells[index] = new DateCell(currentDay+"",yearText+"-"+monthText+"-"+String.valueOf(currentDay));
            if (todayYear.equals(String.valueOf(year)) && todayMonth.equals(String.valueOf(month)) && todayDay.equals(String.valueOf(currentDay))) {
				todayIndex = index;
				selectedIndex = todayIndex;
			}
            // Each in-month cell overwrites these fields with the shown year and month.
            setActivityStart(String.valueOf(year));
  	  			setActivityEnd(String.valueOf(month));
            
        } else {
        	  if (todayYear.equals(String.valueOf(nextYear)) && todayMonth.equals(String.valueOf(nextMonth)) && todayDay.equals(startDay+"")) {
  				todayIndex = index;
  				selectedIndex = todayIndex;
  			}
            // Next-month days count up from 1 in the remaining cells.
            cells[index] = new DateCell(startDay+"",nextYear+"-"+nextMonth+"-"+startDay);
            startDay++;
        }
    }

  }
  
    
  public void setActivityStart(String start) {
		this.activityStart = start;
	}

	public void setActivityEnd(String end) {
		this.activityEnd = end;
	}

  /**
   * Parses the sign states of the visible dates into signStates.
   */
  String parseSignMarks(String currentDate,String starts,String ends,String prevMonthLastDate,String nextMonthFirstDate){
  	
  	int totalCount = 0;
  	// Returns early without touching signStates, so every cell keeps its earlier state.
  	if (currentDate == null || starts == null || ends == null || prevMonthLastDate==null || nextMonthFirstDate==null) {
			return null;
		}
  	
  	String datesString = currentDate;
  	
  	// daysBetween(a, b) is a minus b in days. leftBorder > 0 means the range ends before cell 0;
  	// rightBorder > 0 means it starts after cell 41.
  	int leftBorder = daysBetween(prevMonthLastDate, ends);
  	int rightBorder = daysBetween(starts, nextMonthFirstDate);
  	// the sign range does not overlap the visible dates
  	if (leftBorder > 0 || rightBorder > 0) {
  		return null;
  	}
  	
  	// The range starts on or before cell 0 and ends on or before cell 41.
  	if (daysBetween(nextMonthFirstDate,ends) >= 0 && daysBetween(prevMonthLastDate,starts) >= 0) {
  		// start before the visible dates, end within them
  		try {
  			// Skips the digits of days before cell 0. Example: a start of 2014-5-1 and a cell 0 of
  			// 2014-5-27 skip 26 digits, so digit 26 lands in cell 0. A string shorter than the
  			// skip throws, and the exception is caught and null returned.
  			datesString = currentDate.substring(daysBetween(prevMonthLastDate, starts),currentDate.length());
  			totalCount = datesString.length();
  			for (int i = 0; i < totalCount; i++) {
	  			signStates[i] = Integer.parseInt(String.valueOf(datesString.charAt(i)));
	  		}
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				datesString = null;
			}
		}else if(daysBetween(prevMonthLastDate,starts) >= 0 && daysBetween(ends,nextMonthFirstDate) >= 0){
			//start 和 end 都不在月内【都在月外】
  		datesString = currentDate.substring(daysBetween(prevMonthLastDate, starts),daysBetween(nextMonthFirstDate, starts)+1);
  		// The range covers the whole grid: the substring takes the digits from cell 0 through cell
  		// 41, exactly 42, placed in order.
  		totalCount = datesString.length();
  		for (int i = 0; i < totalCount; i++) {
  			signStates[i] = Integer.parseInt(String.valueOf(datesString.charAt(i)));
  		}
  	}else if(daysBetween(starts,prevMonthLastDate) >= 0 && daysBetween(nextMonthFirstDate,starts) >= 0 && daysBetween(nextMonthFirstDate, ends) <0){
  		// start within the visible dates, end after them
  		datesString = currentDate.substring(0,daysBetween(nextMonthFirstDate, starts)+1);
  		// The range starts inside the grid and ends after it. The digits run from the start day
  		// through cell 41, and startIndex is the cell of the start day. Digits past cell 41 are
  		// dropped by the guard.
  		totalCount = datesString.length();
  		int startIndex = daysBetween(starts, prevMonthLastDate);
  		int tempIndex = startIndex;
  		
  		for (int i = 0; i < totalCount; i++) {
  			if (tempIndex>=42) {
					break;
				}
  			signStates[i+startIndex] = Integer.parseInt(String.valueOf(datesString.charAt(i)));
  			tempIndex++;
  		}
  		
  	}else if(daysBetween(starts, prevMonthLastDate)  >= 0 && daysBetween(nextMonthFirstDate, ends) >= 0 ){
  		// start and end within the visible dates
  		totalCount = currentDate.length();
  		// The range lies wholly inside the grid, so all digits are placed from the cell of the
  		// start day on.
  		int startIndex = daysBetween(starts, prevMonthLastDate);
  		int tempIndex = startIndex;
  		
  		for (int i = 0; i < totalCount; i++) {
  			if (tempIndex>=42) {
					break;
				}
  			signStates[i+startIndex] = Integer.parseInt(String.valueOf(currentDate.charAt(i)));
  			tempIndex++;
  		}
  	}else{
  		datesString = null;
  	}
  	
  	// Returns the digits applied, the whole currentDate in the last case, or null. Any non-digit
  	// character makes Integer.parseInt throw.
  	notifyDataSetChanged();
  	return datesString;
  }
  
  /**
   * Signable means the same year and month as today and 1 to 30 days earlier. Today, future days
   * and days of other months are never signable.
   */
  private boolean isSignableDate(String date){
  	if (TextUtils.isEmpty(date)) {
			return false;
		}
  	String[] arrays = date.split("-");
  	if (arrays != null && arrays.length >= 3) {
  		if (arrays[0].equals(todayYear) && arrays[1].equals(todayMonth)) {
  			int signable = daysBetween(todayString,date);
    		if (signable>0 && signable <=30) {
  				return true;
  			}
			}
		}
  	return false;
  }
  
  /**
   * first string is big and second is small.
   * for example:daysBetween(2014-06-01,2014-05-31)
   */
  int daysBetween(String one, String two)  
  {  
  	// Null input gives -1, which callers read as "the second date is one day later".
  	if (one==null || two == null) {
			return -1;
		}
  	
	  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
	  // Both dates are parsed in UTC, so a daylight-saving change cannot shorten a day and lower
	  // the truncated count.
	  sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	  Date date1 = null;
	  Date date2 = null;
	  try {
		  date1 = sdf.parse(one);
		  date2 = sdf.parse(two);
	  } catch (ParseException e1) {
		  e1.printStackTrace();
	  }
	  
	  long time1 = date1.getTime();  
	  long time2 = date2.getTime();  
	  long diff = time1 - time2;  
	  // Integer division of whole days. Example: daysBetween("2014-6-1", "2014-5-31") returns 1,
	  // and the reversed order returns -1.
	  return (int) (diff / (1000 * 60 * 60 * 24));  
	}  
  
  private SignActivityItem findActivity(long date){
  	// -1 is the parse fallback from getView, so such cells never match an activity.
  	if (date == -1) {
			return null;
		}
  	if (activityItems == null || activityItems.size() == 0) {
			return null;
		}
  	for (SignActivityItem signActivityItem : activityItems) {
			if (signActivityItem.startDate == date) {
				return signActivityItem;
			}
		}
  	
  	return null;
  }
  
  private Dialog dialog;
  private void showDetailDialog(final String imgUrl,final String refLinkUrl){
  	// One Dialog is created and then reused; each call inflates a new layout and sets it as the
  	// content.
  	if (dialog == null) {
  		dialog = new Dialog(context, R.style.dialog_signin_activity);
		}
      View layout = LayoutInflater.from(context).inflate(R.layout.dialog_signin_acitvity_details, null);
      
      ImageView closeIcon = (ImageView)layout.findViewById(R.id.close_icon);
      ImageView activityImage = (ImageView)layout.findViewById(R.id.activity_image);
      // An empty image URL shows a toast and returns before the dialog opens.
      if (StringUtil.isEmpty(imgUrl)) {
				ToastUtil.showToast(context, "");
				return;
			}
      // Relative paths get the image host prefix, the same as in getView.
      String url = imgUrl.startsWith("http")?imgUrl:"http://img.cdn.example"+imgUrl;

      ImageLoader.displayImageFlagged(context, url, activityImage, true);
      OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.activity_image:
						// Clicking the image opens refLinkUrl through the hosting activity and
						// closes the dialog; the close icon only closes it.
						McLauncherUtil.handleUrlScheme(listener.getActivity(), refLinkUrl);
						dialog.dismiss();
						break;
					case R.id.close_icon:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			};
			closeIcon.setOnClickListener(clickListener);
			activityImage.setOnClickListener(clickListener);
			
      listener.getActivity().getWindowManager().getDefaultDisplay();
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // A fixed size of 270 by 375 dp, converted to pixels for this display.
      params.width  = DisplayUtil.dip2px(context, 270);
      params.height = DisplayUtil.dip2px(context, 375);
      dialog.setCanceledOnTouchOutside(true);
      dialog.setCancelable(true);
      dialog.setContentView(layout, params);
      dialog.show();
  
  }

  /**
   * Kept on each inflated cell through setTag, so recycled views skip the findViewById lookups.
   */
  class DayViewHolder{
      TextView dayText;
      View signMark;
      ImageView activityImage;
  }

}
