package com.norlaza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Info tab with the about text, links, rating, feedback, sharing and CSV export. It also holds the
 * static archiving and restoring logic called from elsewhere, which uses the views of the last
 * built fragment.
 */
public class infoFragment extends Fragment
{	
	private TextView textAbout;
	private ImageButton buttonShare;
	/**
	 * Views are kept in static fields so the static reset() can reach them. They are valid only
	 * after onCreateView has run.
	 */
	public static TextView tv_Csv, tv_unarchiving;
	static TextView tv_InApp;
	public static ImageButton buttonCsv, buttonUnarchiving;
	static ImageButton buttonInApp;
	static ImageButton button_like, button_not_like;
	public static int visibility_for_archiving = View.GONE;

	private static Context infoContext;//контекст получается при создании View, для него храним в этой переменной, чтобы использовать в статических методах
	/**
	 * Date of the zip to restore, set to the newest zip by reset() and changed by the list
	 * selection.
	 */
	private static int archivDate = 0;
	private boolean isFragmentLoaded = false;
	
	/**
	 * Dates of existing zips, oldest first with the newest last, refreshed only while archiving is
	 * visible.
	 */
	private static int[] zipDates = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ //информация о программе
		View view =  inflater.inflate(R.layout.info, container, false);
		// With no container, nothing is wired, the static views keep their earlier values, and
		// isFragmentLoaded stays false.
		if(container != null)
		{ 
			infoContext = container.getContext();
			final Locale locale = Locale.getDefault();
			
			//ссылка на политику конфиденциальности
			final TextView tvConfidentiality = (TextView) view.findViewById(R.id.tvConfidentiality);
			tvConfidentiality.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					URLSpan[] urls = tvConfidentiality.getUrls();
			        // Exactly one link in the text opens it in postView through the "mail" extra.
			        // With no link, the locale-specific page is opened instead. With several
			        // links, nothing happens.
			        if(1 == urls.length){
			            String url = urls[0].getURL();
						if(url != null && !url.isEmpty()){
							Intent intentLink = new Intent(infoContext, postView.class);
							intentLink.putExtra("mail", url);
							startActivity(intentLink);
						}
			        }
			        else if(urls == null || urls.length == 0){ //если ссылка не содержится в тексте
			        	String s = "https://www.vendor.example/index.php/privacy-policy"; //если язык не русский
			        	if("ru".equals(locale.getLanguage())) s = "https://www.ru.vendor.example/index.php/privacy-policy";
						Intent intentLink = new Intent(infoContext, postView.class);
						intentLink.putExtra("mail", s);
						startActivity(intentLink);
			        }
				}
			});			
		    String strConfiLink = ""+Html.fromHtml(infoContext.getString(R.string.confidentiality));
		    SpannableStringBuilder spanConfiLink = new SpannableStringBuilder(strConfiLink);
		    Linkify.addLinks(spanConfiLink, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			tvConfidentiality.append(spanConfiLink);

			textAbout = (TextView)view.findViewById(R.id.info);
			// The about text and company link are shown only while a network connection is
			// available.
			if(dialogs.isNetworkConnectionEnabled(infoContext))
			{
				textAbout.setVisibility(View.VISIBLE);
				textAbout.setText(infoContext.getString(R.string.aboutApp));
				textAbout.setLinksClickable(true);
				textAbout.setAutoLinkMask(Linkify.ALL);
				textAbout.setMovementMethod(LinkMovementMethod.getInstance());

				String versionName = null;
				try {
					versionName = infoContext.getPackageManager().getPackageInfo(infoContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {}
				if(versionName != null)
					textAbout.append(" "+versionName);

				//добавляет ссылку на стартовую страницу сайта
				SpannableString spanLink = dialogs.addLink(infoContext, infoContext.getString(R.string.companyLink));
				spanLink.setSpan(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES, 0, spanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				spanLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorYellowDark)), 0, spanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textAbout.append("\n");
				textAbout.append(spanLink);
				textAbout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						URLSpan[] urls = textAbout.getUrls();
				        // Uses the same rule as the privacy link: one link opens it, no link opens
				        // the locale-specific start page.
				        if(1 == urls.length){
				            String url = urls[0].getURL();
							if(url != null && !url.isEmpty()){
								Intent intentLink = new Intent(infoContext, postView.class);
								intentLink.putExtra("mail", url);
								startActivity(intentLink);
							}
				        }
				        else if(urls == null || urls.length == 0){ //если ссылка не содержится в тексте
				        	String s = "https://www.vendor.example"; //если язык не русский
				        	if("ru".equals(locale.getLanguage())) s = "https://www.ru.vendor.example";
							Intent intentLink = new Intent(infoContext, postView.class);
							intentLink.putExtra("mail", s);
							startActivity(intentLink);
				        }
					}
				});			
			}
			else
				textAbout.setVisibility(View.GONE);			

			((TextView)view.findViewById(R.id.another_product)).setVisibility(View.GONE);		
			//кнопка "Like" - перейти на Google Play для того, чтобы оценить программу
			button_like = (ImageButton) view.findViewById(R.id.like);
			button_like.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id="+infoContext.getPackageName().toString()));
					startActivity(marketIntent);
					
				}
			});

			//кнопка "Send message" - отправить сообщение разработчику по почте
			button_not_like = (ImageButton) view.findViewById(R.id.not_like);
			button_not_like.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					final Intent intentSend = new Intent(Intent.ACTION_SENDTO);
					intentSend.setData(Uri.parse("mailto:"+getString(R.string.companyMail))); 
					intentSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.theme));
					intentSend.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.companyMail)} );
					intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try 
					{    
						startActivity(intentSend);
					} catch (Exception e){
						// If the direct send cannot be started, a chooser is offered instead.
						startActivity(Intent.createChooser(intentSend, getString(R.string.send)+":"));
					} //если не установлено почтового клиента
				}                
			});
		
			//кнопка button_share - поделиться, отправить другим пользователям
			buttonShare = (ImageButton) view.findViewById(R.id.share);
			buttonShare.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					final Intent intent = new Intent(Intent.ACTION_SEND);             
					intent.setType("text/plain");  
					String strMessage = infoContext.getString(R.string.tryApp)+"\n\n"+Uri.parse("https://market.android.com/details?id="+infoContext.getPackageName().toString());
					intent.putExtra(android.content.Intent.EXTRA_TEXT, strMessage);//сообщение
					intent.putExtra(Intent.EXTRA_SUBJECT, infoContext.getString(R.string.info));//тема
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try 
					{    
						startActivity(Intent.createChooser(intent, infoContext.getString(R.string.send)+":"));
					} catch (Exception e){} //если не установлено подходящего приложения
				}
			});
			
			//кнопка button_csv - создает csv-файл из базы данных для последующей работы с ней в табличных процессорах
			tv_Csv = (TextView)view.findViewById(R.id.tv_csv);
			buttonCsv = (ImageButton) view.findViewById(R.id.csv_button);
			buttonCsv.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try {
						dialogs.csvCreation(infoContext);
					} catch (IOException e) {
						PregPager.messageAbout(infoContext, null, infoContext.getString(R.string.archiving_filed));
						return;
					}
					dialogs.Beep(infoContext);
					
					PregPager.messageAbout(infoContext, null, infoContext.getString(R.string.about_csv_file));
				}
			});
			
			//кнопка button_unarchiving - восстанавливает данные из выбранного архива
			buttonUnarchiving = (ImageButton) view.findViewById(R.id.unarchiving);
			tv_unarchiving = (TextView)view.findViewById(R.id.tv_unarchiving);			
			buttonUnarchiving.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// With one zip, no dialog is shown. The else branch restores archivDate, which
					// reset() set to that zip's date.
					if(1 < zipDates.length) //если есть из чего выбрать
					{
						final List<String> items = new ArrayList<String>();
						for(int zipDate : zipDates)
							items.add(ConceptioDeMente.getCorrectDate(zipDate));//создаем список для вывода
						
						if(items.size() <= 0)
							{
							buttonUnarchiving.setEnabled(false);
							return;
							}
						
						AlertDialog.Builder builder = dialogs.singleChoice(infoContext, alertKeyboard.cases(items), null, infoContext.getString(R.string.unarchiving), infoContext.getString(R.string.choose_date_zip));                                                                  
						builder.setCancelable(false)
							.setNegativeButton(infoContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setPositiveButton(infoContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
                                  dialog.cancel();
                                  
                                  // Restores the zip whose date was last picked in the list, or
                                  // the default newest one.
                                  if(!Unarchiving(infoContext, null, archivDate)){
                                      // The failure message includes the free external storage
                                      // size.
                                      String strSize = dialogs.formatSize(dialogs.getAvailableExternalMemorySize());
                                      dialogs.Beep(infoContext);                          
                                      PregPager.messageAbout(infoContext, infoContext.getString(R.string.unarchiving), infoContext.getString(R.string.archiving_filed)+": "+strSize);                            
                                  }
                                  else
                                  {
                                      dialogs.Beep(infoContext);
                                      PregPager.messageAbout(infoContext, infoContext.getString(R.string.unarchiving), infoContext.getString(R.string.unarchiving_OK));
                                      // After a successful restore, the settings tab is selected.
                                      PregPager.settingsTab.select();
                                  }
							}
						});
						
						final AlertDialog alDialog = builder.create();
						alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						// Clearing these flags lets the dialog window take focus, so the requested
						// button and list focus below can apply.
						alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						// Shown before the buttons are styled, because AlertDialog.getButton
						// returns null until the dialog has been shown.
						alDialog.show(); //так правильнее – в конце после дополнительных установок, форматирований и т.п.
						
						Button button = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						button.setBackgroundResource(R.drawable.action_button_oval);
						button.setTextColor(getResources().getColor(R.color.myColorBlack));
						if(dialogs.isTablet(infoContext))
							button.setTextSize(35);
						
						button.requestFocus();
						button = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						button.setBackgroundResource(R.drawable.action_button_oval);
						button.setTextColor(getResources().getColor(R.color.myColorBlack));
						if(dialogs.isTablet(infoContext))
							button.setTextSize(35);
						
                          // Defaults the selection to the last item, the newest zip, matching the
                          // row checked below. It is set before the user can press OK, and the
                          // item listener overwrites it.
                          archivDate = ConceptioDeMente.getDate(items.get(items.size() -1 )); //по умолчанию - самый поздний из имеющихся зип
						ListView list = alDialog.getListView();//возможность выбора из списка, по умолчанию выбран самый поздний по дате файл                                     
						if (list!= null)
						{
							list.setItemsCanFocus(false);
							list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							list.setBackgroundColor(getResources().getColor(R.color.myColorYellowDirty));
							list.setItemChecked((items.size() -1), true);                                          
							list.requestFocus(); //чтобы сразу был заметен фокус                                  
							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override 
								public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
								{
                                      archivDate = ConceptioDeMente.getDate(items.get(position));//что выбрали в алерте, то и используем
								}
							});            	
						}
					}
					
					else //выбирать не из чего - распаковываем единственный архив
					{
						if(!Unarchiving(infoContext, null, archivDate)){
							PregPager.messageAbout(infoContext, infoContext.getString(R.string.unarchiving), infoContext.getString(R.string.archiving_filed));
						}                    	
					}
					
				}
			});
			
			isFragmentLoaded = true;
		}
		return view;
   	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);
	    // onCreateView sets isFragmentLoaded itself. So this runs only when the hint arrives
	    // before this instance built its view while a context from an earlier view is still held
	    // statically.
	    if (isVisibleToUser && !isFragmentLoaded && infoContext != null) {
	        reset(infoContext);
	        isFragmentLoaded = true;
	    }
	}
	
	//обновляет видимость кнопок архивации и csv в зависимости от оплаченного режима и наличия архивов
	public static void reset(Context context)
	{
		if(context != null)
		{
			// Order matters here. setVisibilityForUnarchiving reads zips only when this value is
			// VISIBLE, and it may lower it to GONE when no zip exists.
			visibility_for_archiving = PregPager.isPaidModeValid(2, PregPager.paidMode) ? View.VISIBLE : View.GONE;
			setVisibilityForUnarchiving(context);

			// The newest zip is the default for restoring.
			if(zipDates != null && zipDates.length > 0) //самый поздний и по умолчанию элемент для распаковки
				archivDate = zipDates[zipDates.length-1];
			
			// Dereferences the static views, so reset() must run after onCreateView has assigned
			// them.
			buttonUnarchiving.setVisibility(visibility_for_archiving);
			tv_unarchiving.setVisibility(visibility_for_archiving);
			
			buttonCsv.setVisibility(visibility_for_archiving);
			tv_Csv.setVisibility(visibility_for_archiving);
		}
	}
	
	public static void setVisibilityForUnarchiving(Context context)
	{
		// Archives are read only when the paid mode allows archiving. Otherwise zipDates keeps
		// whatever it held before.
		if(visibility_for_archiving == View.VISIBLE) //чтобы случайно не показывать пустую кнопку
		{
			zipDates = ConceptioDeMente.readAllDatesPublicFile(context, null, dialogs.zip_extension);
			if(zipDates == null || zipDates.length <= 0)
				visibility_for_archiving = View.GONE;
		}
	}
	
	public static void checkForArchiving(Context context) 
	{// архивируем, если есть даты новее самого последнего зип-архива
		if(PregPager.isPaidModeValid(2, PregPager.paidMode)) //если надо архивировать
		{
			int[] zipDates = ConceptioDeMente.readAllDatesPublicFile(context, null, dialogs.zip_extension);//получает список дат архивов/зип-файлов
			int[] dates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);//список всех дат, за которые есть или были концепции
			// Archives only when there is data and either no zip exists yet or both the newest data
			// date and the calendar's date, which names the zip, are later than the newest zip date.
			// For example, a last data date of 15 against a last zip date of 12 archives, while 12
			// against 12, or the calendar on 12, does nothing, so no zip is rewritten under its date.
			// Both arrays are read with the last element as the newest.
			if (dates != null && dates.length >0 //есть что архивировать
				&& (zipDates == null || zipDates.length <= 0 //ни разу не архивировалось
					|| (dates[dates.length-1] > zipDates[zipDates.length-1]//самая последняя дата больше даты самого последнего зип-архива
						&& calendarFragment.currentDate > zipDates[zipDates.length-1])))
			{
                try {
                    // A window token that is no longer valid only loses the toast. Archiving still
                    // proceeds.
                    new MyToast(context, context.getString(R.string.archiving)+"...").MakeToast();
                } catch (WindowManager.BadTokenException exception) {
                    exception.printStackTrace();
                }

                if(Archiving(context)) //если архивирование отработало
				{
					// Checks the archive just made by unpacking the newest zip and comparing it
					// with the current files.
					String wrongArchiving = VerificationZipUnZip(context);
					if(wrongArchiving != null)
					{
						dialogs.Beep(context);
                          PregPager.messageAbout(context, context.getString(R.string.archiving)+ " " + wrongArchiving, context.getString(R.string.archive_invalid)); //архив кривой, так нельзя
					}
					else
						PregPager.messageAbout(context, context.getString(R.string.archiving), context.getString(R.string.archiving_OK));
				}
				else
				{
                    String strSize = dialogs.formatSize(dialogs.getAvailableExternalMemorySize());
                    PregPager.messageAbout(context, context.getString(R.string.archiving), context.getString(R.string.archiving_filed)+": "+strSize);
				}
			}
		}
	}
	
	public static String VerificationZipUnZip(Context context) //возвращает null при успехе, иначе имя файла, на котором проверка не прошла, или "0"
	{
		// "0" is returned when there are no zip dates, the date is not positive, or unzipping
		// fails. A file name is returned when that file is missing, empty or differs.
		String tag = "0";
		int[] zipDates = ConceptioDeMente.readAllDatesPublicFile(context, null, dialogs.zip_extension);
		if (zipDates == null) return tag;

		int zipDate = zipDates[zipDates.length-1];//проверяем с крайним зипом

		String[] file_archiving_names = dialogs.FILES_FOR_ARCHIVING;
		if (0 >= zipDate) return tag;
		
		String strNameOfZipFile = getFileArchivingName(zipDate, dialogs.ZIP_FILE, null);
		if(dialogs.unzip(context, strNameOfZipFile, dialogs.FILE_ARCHIVING_PATH))
		{//если распаковка отработала
			for(String strFileName : file_archiving_names)
			{ //по каждому файлу сравниваем распакованный текст с оригиналом из папки программы
				String str_backup = null;
				// The databases are zipped under their own names, as exported, with no text to compare.
				boolean bBase = ConceptioDeMente.FILE_TODAY.equals(strFileName) || ConceptioDeMente.FILE_REMIND.equals(strFileName);
				String strFromArchivingFile = ConceptioDeMente.readFromPublicFile(context, bBase ? strFileName : getFileArchivingName(zipDate, dialogs.FILE_ARCHIVING, strFileName));
				if(strFromArchivingFile != null)
				{					
					str_backup = strFromArchivingFile;
					str_backup = dialogs.convertAfterUnzipping(str_backup);//могут быть переносы строк, поэтому текст надо преобразовать перед сравнением
				}

				// An extracted file that is missing or empty counts as a failed check for that
				// file, unless it is a settings file that is empty or missing itself, which
				// Archiving skips.
				if(str_backup != null && str_backup.length() > 0)
				{
					String str = ConceptioDeMente.openFile(context, strFileName, null);//читаем файл данных из папки программы
					if(!bBase && !str.equals(str_backup))//сравниваем с архивом
						return strFileName;//уже не совпадает
				}
				else if(bBase || 0 < ConceptioDeMente.openFile(context, strFileName, null).length())
					return strFileName; //значит не разархивируется
			}
		}
		else
			return tag;

		return null;	
	}
   
	public static String getFileArchivingName(int date, String strName, String strAdditional)
	{	                                                                                                                                                                                                
		String strDate = ConceptioDeMente.getCorrectDate(date);
		// Replaces every '/' in the date text with '_'. For example, "a/b/c" becomes "a_b_c".
		while(-1 != strDate.indexOf('/'))
			strDate = strDate.substring(0,strDate.indexOf('/'))+ '_' + strDate.substring(strDate.indexOf('/')+1); //для имен файлов нельзя использовать '/'
		                                                                                                                                                       //имя архивного файла равно имени зип-файла плюс доп. информация, если это не зип-файл 
		String strFileName = strName+strDate;                                            
		// A zip name is strName plus the date. An archive file name also gets "_" plus
		// strAdditional, for example FILE_ARCHIVING + "a_b_c_" + the data file name.
		if(strAdditional != null)
			strFileName = strFileName + "_" + strAdditional;//не для зипа будет продолжение
		return strFileName;
	}
	
	/**
	 * Creates archive files and zip file with dates.
	 * 
	 * @param Context context
	 * @return true if archiving was complete and pinned in zip file
	 */
	public static boolean Archiving(Context context)
	{
		boolean bArchiving = false;
		List<String> listZip = new ArrayList<String>();
		
		// The zip is named after calendarFragment.currentDate, not after the newest data date.
		// That zip date is what the next check in checkForArchiving compares against.
		int date_archiving = calendarFragment.currentDate;//дата архивации
	
		for(String strFileName : dialogs.FILES_FOR_ARCHIVING)
		{
			// The two database files are exported through sqlDatabase instead of being written as
			// text. A failed export stops the loop over the remaining files.
			if(ConceptioDeMente.FILE_TODAY.equals(strFileName) || ConceptioDeMente.FILE_REMIND.equals(strFileName))//данные записываем в архивную базу
			{
				bArchiving = sqlDatabase.exportDB(context, strFileName);//экспортируем бд текущих данных и напоминаний
				if(!bArchiving) break;//если бд не экспортировалась, выходим
				listZip.add(strFileName);
				continue;
			}
			
			String strText = dialogs.convertBeforeZipping(ConceptioDeMente.openFile(context, strFileName, null));//читаем обычный файл настроек
			if(null != strText && 0 < strText.length())//если файл существует и не пустой
			{
				String strZip = getFileArchivingName(date_archiving, dialogs.FILE_ARCHIVING,strFileName);
				listZip.add(strZip);//добавляем в список файлов для зипования
				ConceptioDeMente.writeToPublicFile(strZip, strText, dialogs.arch_extension);//каждый файл пишется в свой архивный файл
			}
		}
		
		String strNameOfZipFile = getFileArchivingName(date_archiving, dialogs.ZIP_FILE, null);//общее название зип-файла на одну дату
		// The zip holds the text archives and the exported databases listed in listZip.
		if(listZip.size() > 0) //архивные файлы не все пустые
		{
			if(dialogs.zip(context, alertKeyboard.cases(listZip), strNameOfZipFile))
			{
				bArchiving = true;
				PregPager.messageAbout(context, context.getString(R.string.archiving_OK), context.getString(R.string.archives_created)+" "+ConceptioDeMente.getCorrectDate(date_archiving));
				
				ConceptioDeMente.clearAllFilesExcept(context, null, dialogs.arch_extension);//все остальные удаляем					
				//если зипов больше двух, удаляем самые старые
				int [] zip_dates = ConceptioDeMente.readAllDatesPublicFile(context, null, dialogs.zip_extension);
				// Keeps at most two zip archives. The oldest, zipDates[0], is deleted and the list
				// is re-read after each deletion. For example, four zips mean two deletions,
				// leaving the two newest. A failed delete ends the loop, so an undeletable file
				// cannot make it spin forever.
				while(zip_dates != null && 2 < zip_dates.length)
				{
					if(!ConceptioDeMente.deleteExternalFile(context, getFileArchivingName(zip_dates[0], dialogs.ZIP_FILE,null), dialogs.zip_extension))
						break;
					zip_dates = ConceptioDeMente.readAllDatesPublicFile(context, null, dialogs.zip_extension);//проверяем, сколько осталось файлов
				}
			}
		}
		else if(bArchiving) //если архивных файлов нет, но бд экспортирована
		{
			bArchiving = dialogs.zip(context, dialogs.FILES_FOR_ARCHIVING, strNameOfZipFile);
		}		
		
		return bArchiving; 
	}
	
	/**
	 * Restores files from the zip archive of the given date: texts or databases.
	 * 
	 * @param Context context
	 * @param String  strFileForUnarchiving - file for unzipping, null - for all
	 * @param int date of the zip file
	 * @return true if unzipping was successful
	 */
	public static boolean Unarchiving(Context context, String strFileForUnarchiving, int date)
	{
		boolean bUnarchiving = false;

		String strNameOfZipFile = getFileArchivingName(date, dialogs.ZIP_FILE, null);
		// If the zip cannot be unpacked, false is returned before any current data is touched.
		if(!dialogs.unzip(context, strNameOfZipFile, dialogs.FILE_ARCHIVING_PATH))
			 return bUnarchiving;
		
		int[] archivDates = ConceptioDeMente.readAllDatesPublicFile(context, strFileForUnarchiving, dialogs.arch_extension);//берем доступные даты для разархивации
		if (archivDates != null && archivDates.length >0)
	    {
			int selectedDate = date;
			String[] file_archiving_names = strFileForUnarchiving != null ? new String[]{strFileForUnarchiving} :  dialogs.FILES_FOR_ARCHIVING; //если к распаковке задан конкретный файл
			
			// A date of zero or less restores nothing and returns false.
			if(selectedDate > 0)
			{//если и дата правильная
				for(String strFileName : file_archiving_names)
				{//по каждому файлу переносим распакованные данные в папку программы
      				String str_backup = null;
					String arhName = ConceptioDeMente.FILE_TODAY.equals(strFileName) || ConceptioDeMente.FILE_REMIND.equals(strFileName) ? strFileName //databases under their own names
							: getFileArchivingName(selectedDate, dialogs.FILE_ARCHIVING, strFileName);
					String strFromArchivingFile = ConceptioDeMente.readFromPublicFile(context, arhName);
					if(strFromArchivingFile != null)
					{
						str_backup = strFromArchivingFile;
					}
                      // A file with no extracted text, or empty text, is skipped rather than
                      // treated as a failure. The result is true only if at least one file was
                      // restored and every file found was restored.
                      if(str_backup != null && str_backup.length() > 0) //если файл найден и разархивирован
					{
                          if(ConceptioDeMente.FILE_TODAY.equals(strFileName) || ConceptioDeMente.FILE_REMIND.equals(strFileName))//данные из архивной базы
                          {
                              // Database files are imported back through sqlDatabase. The other
                              // files are converted back from the zipped text form and written as
                              // new files.
                              bUnarchiving = sqlDatabase.importDB(context, strFileName);//импортируем бд из архива в текущую
						}
						else
						{
							str_backup = dialogs.convertAfterUnzipping(str_backup);
							bUnarchiving = true;
							
							ConceptioDeMente.createAndSaveInNewFile(context, strFileName, str_backup);//создает конечный файл
						}
                          // Stops at the first file that could not be restored. Files restored
                          // before it stay restored.
                          if(!bUnarchiving) break;//не удалось восстановить одну таблицу - дальше не продолжаем
					}
				}
				
				if(bUnarchiving)
                  {
                      PregPager.messageAbout(context, context.getString(R.string.unarchiving_OK), context.getString(R.string.archives_unzipped)+" "+ConceptioDeMente.getCorrectDate(selectedDate));
                      ConceptioDeMente.clearAllFilesExcept(context, null, dialogs.arch_extension);//все остальные удаляем
                  }
                  
              }

	    }
		
		return bUnarchiving;
	}
}
