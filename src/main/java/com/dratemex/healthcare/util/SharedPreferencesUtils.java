/*
 * Stores small client settings and histories in Android SharedPreferences and in an XML properties
 * file under the app's files directory. Per-hospital settings go to a preferences file whose name
 * ends with GlobalVar.hospitalCode. User identity fields go to the file named by
 * GlobalVar.userInfo, and a few single values go to their own fixed files. Login phone numbers and
 * bound patients are each kept as one comma-separated string, with the fields of each entry joined
 * by '!' and ending in the millisecond time of its last save. The setters refresh an existing
 * entry or append a new one, and the getters parse the string, sort the entries oldest first and
 * return them joined by commas without the time.
 */
package com.dratemex.healthcare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.dratemex.healthcare.model.PatientInfo;
import com.dratemex.healthcare.model.UserPhone;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;

/**
 * SharedPreferences相关操作总结
 */
public class SharedPreferencesUtils {
	/**
	 * Base name of the per-hospital preferences file; every use appends "_" and
	 * GlobalVar.hospitalCode, so each hospital code gets its own file with its own history lists.
	 */
	private static final String FILE_NAME = "dratemex_clientinfo";
	private static final String URL_TEMP = "urltemp";
	private static final String NAVIGATION_INDEX = "nav_index";
	private static final String IS_FIRST_LAUNCH = "isFirstLaunch";
	/**
	 * Key whose value holds entries shaped number!millis, separated by commas; the same name is
	 * used as a property key in config.xml.
	 */
	private static final String PHONE_NUMBER = "phonenumber";
	/**
	 * Key whose value holds entries shaped card!name!millis, separated by commas, in both
	 * preferences and config.xml.
	 */
	private static final String PATIENT_INFO = "patientinfo";
	/**
	 * 获取NavIndex
	 * @param pContext
	 * @return
	 */
	public static int getNavIndex(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode, Context.MODE_PRIVATE);
		// Returns 15 when no index has been saved yet for the current hospital code.
		return pfs.getInt(NAVIGATION_INDEX, 15);
	}
	/**
	 * 保存NavIndex
	 * @param pContext
	 * @param index
	 */
	public static void setNavIndex(Context pContext, int index) {
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putInt(NAVIGATION_INDEX, index);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * 获取是否是第一次启动
	 *
	 * @param pContext
	 * @return
	 */
	public static boolean getIsFirstLaunch(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode, Context.MODE_PRIVATE);
		// Defaults to true, so a hospital code with no stored flag is treated as a first launch.
		return pfs.getBoolean(IS_FIRST_LAUNCH, true);
	}

	/**
	 * 保存是否是第一次启动
	 *
	 * @param pContext
	 */
	public static void setIsFirstLaunch(Context pContext,
			boolean isFirstLaunch) {
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putBoolean(IS_FIRST_LAUNCH, isFirstLaunch);
		editor.commit();
	}

	/**
	 * 获取登录过的手机号
	 */
	public static String getPhoneNumbers(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode,
				Context.MODE_PRIVATE);
		// An empty stored value skips parsing, so the method returns "" rather than null.
		String phoneNumberStr = pfs.getString(PHONE_NUMBER, "");
		String phones = "";
		if (!ValueUtil.isEmpty(phoneNumberStr)) {
			List<UserPhone> phonelists = new ArrayList<UserPhone>();
			String[] phoneObjs = phoneNumberStr.split(",");
			for (String pstr : phoneObjs) {
				UserPhone u = new UserPhone();
				// Each entry must have the shape number!millis written by setPhoneNumber;
				// phoneStr[1] is the timestamp used only for sorting.
				String phoneStr[] = pstr.split("!");
				u.setPhoneNumber(phoneStr[0]);
				u.setInsertTime(phoneStr[1]);
				phonelists.add(u);
			}
			// Sorts by ascending insert time, so the oldest-saved number comes first; for example
			// "111!300,222!100" yields "222,111".
			Collections.sort(phonelists, new PhoneComparator());
			StringBuilder sb = new StringBuilder();
			for (UserPhone userphone : phonelists) {
				sb.append(userphone.getPhoneNumber()).append(",");
			}
			// Removes the comma appended after the last number.
			sb.deleteCharAt(sb.length() - 1);
			phones = sb.toString();
		}
		return phones;
	}

	/**
	 * 保存登录过的手机号(SharedPreferences)
	 */
	public static void setPhoneNumber(Context pContext, String newPhoneNumber) {
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		String phoneNumberStr = pfs.getString(PHONE_NUMBER, "");
		// The update branch is taken whenever newPhoneNumber occurs anywhere in the stored string,
		// not only as a whole entry.
		if (phoneNumberStr.indexOf(newPhoneNumber) != -1) {
			String[] phoneObjs = phoneNumberStr.split(",");
			for (String phoneItem : phoneObjs) {
				// The first entry containing the number is rebuilt as newPhoneNumber!now, and
				// String.replace swaps it into the stored string, so the entry keeps its place but
				// gets a new time and then sorts last in getPhoneNumbers.
				if (phoneItem.indexOf(newPhoneNumber) != -1) {
					StringBuilder sb = new StringBuilder();
					sb.append(newPhoneNumber).append("!")
							.append(System.currentTimeMillis());
					String latestPNumber = phoneNumberStr.replace(phoneItem,
							sb.toString());
					editor.putString(PHONE_NUMBER, latestPNumber);
					editor.commit();
					break;
				}
			}
		} else {
			StringBuilder sb = new StringBuilder(phoneNumberStr);
			// No comma is written before the first entry, so split does not produce a leading
			// empty item.
			if (ValueUtil.isEmpty(phoneNumberStr)) {
				sb.append(newPhoneNumber)
						.append("!")
						.append(System.currentTimeMillis());
			} else {
				sb.append(",")
						.append(newPhoneNumber)
						.append("!")
						.append(System.currentTimeMillis());
			}
			editor.putString(PHONE_NUMBER, sb.toString());
			editor.commit();
		}
	}
	/**
	 * 保存绑定的就诊人(SharedPreferences)
	 */
	public static void setPatientInfo(Context pContext, String cardNumber,
			String pName) {
		Log.i("bailing001", "文件 5 患者信息存储到本地 cardNumber---"+cardNumber);
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		String patientInfoStr = pfs.getString(PATIENT_INFO, "");
		// Prefixing both sides with a comma anchors the match to the start of an entry: with
		// stored "312!N!5", card 12 gives ",312!N!5", which has no ",12!", so a new entry is
		// appended.
		if (("," + patientInfoStr).indexOf("," + cardNumber + "!") != -1) {
			String[] infoObjs = patientInfoStr.split(",");
			for (String infoItem : infoObjs) {
				// Rebuilding the entry as card!pName!now also replaces the stored name, so binding
				// the same card again updates both its name and its time.
				if (infoItem.startsWith(cardNumber + "!")) {
					StringBuilder sb = new StringBuilder();
					sb.append(cardNumber).append("!").append(pName).append("!")
							.append(System.currentTimeMillis());
					String latestPatientInfo = patientInfoStr.replace(
							infoItem, sb.toString());
					editor.putString(PATIENT_INFO, latestPatientInfo);
					editor.commit();
					break;
				}
			}
		} else {
			// Starts from the existing list so earlier patients are kept, and the new one goes at
			// the end.
			StringBuilder sb = new StringBuilder(patientInfoStr);
			if (ValueUtil.isEmpty(patientInfoStr)) {
				sb.append(cardNumber).append("!").append(pName).append("!")
						.append(System.currentTimeMillis());
			} else {
				sb.append(",").append(cardNumber).append("!").append(pName)
						.append("!").append(System.currentTimeMillis());
			}
			editor.putString(PATIENT_INFO, sb.toString());
			editor.commit();
		}
	}

	/**
	 * 保存绑定的就诊人 存到dratemex_clientinfo1
	 */
	public static void setPatientInfo1(Context pContext, String cardNumber,
									  String pName) {
		// Same logic and format as setPatientInfo, but in a separate file, "dratemex_clientinfo1"
		// plus the hospital code, so this list is independent of the one read by getPatientInfo.
		SharedPreferences pfs = pContext.getSharedPreferences("dratemex_clientinfo1"+"_"+GlobalVar.hospitalCode,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		String patientInfoStr = pfs.getString(PATIENT_INFO, "");
		if (("," + patientInfoStr).indexOf("," + cardNumber + "!") != -1) {
			String[] infoObjs = patientInfoStr.split(",");
			for (String infoItem : infoObjs) {
				if (infoItem.startsWith(cardNumber + "!")) {
					StringBuilder sb = new StringBuilder();
					sb.append(cardNumber).append("!").append(pName).append("!")
							.append(System.currentTimeMillis());
					String latestPatientInfo = patientInfoStr.replace(
							infoItem, sb.toString());
					editor.putString(PATIENT_INFO, latestPatientInfo);
					editor.commit();
					break;
				}
			}
		} else {
			StringBuilder sb = new StringBuilder(patientInfoStr);
			if (ValueUtil.isEmpty(patientInfoStr)) {
				sb.append(cardNumber).append("!").append(pName).append("!")
						.append(System.currentTimeMillis());
			} else {
				sb.append(",").append(cardNumber).append("!").append(pName)
						.append("!").append(System.currentTimeMillis());
			}
			editor.putString(PATIENT_INFO, sb.toString());
			editor.commit();
		}
	}

	/**
	 * 获取绑定过的就诊人(SharedPreferences)
	 */
	public static String getPatientInfo(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(FILE_NAME+"_"+GlobalVar.hospitalCode,
				Context.MODE_PRIVATE);
		String patientInfoStr = pfs.getString(PATIENT_INFO, "");
		String patients = "";
		if (!ValueUtil.isEmpty(patientInfoStr)) {
			List<PatientInfo> patientlists = new ArrayList<PatientInfo>();
			String[] patientInfoObjs = patientInfoStr.split(",");
			for (String patientStr : patientInfoObjs) {
				PatientInfo p = new PatientInfo();
				// Each entry must have three '!' fields, card, name and millis, as the setters
				// write them.
				String pStr[] = patientStr.split("!");
				p.setCardNumber(pStr[0]);
				p.setPatientName(pStr[1]);
				p.setInsertTime(pStr[2]);
				patientlists.add(p);
			}
			// Ascending by insert time; for example "C1!N1!20,C2!N2!10" yields "C2!N2,C1!N1".
			Collections.sort(patientlists, new PatientComparator());
			StringBuilder sb = new StringBuilder();
			for (PatientInfo p : patientlists) {
				// The output keeps card and name joined by '!' but drops the timestamp.
				sb.append(p.getCardNumber()).append("!")
						.append(p.getPatientName()).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			patients = sb.toString();
		}
		return patients;
	}

	/**
	 * 获取绑定过的就诊人 从dratemex_clientinfo1
	 */
	public static String getPatientInfo1(Context pContext) {
		// Reads the list written by setPatientInfo1, not the one written by setPatientInfo.
		SharedPreferences pfs = pContext.getSharedPreferences("dratemex_clientinfo1"+"_"+GlobalVar.hospitalCode,
				Context.MODE_PRIVATE);
		String patientInfoStr = pfs.getString(PATIENT_INFO, "");
		String patients = "";
		if (!ValueUtil.isEmpty(patientInfoStr)) {
			List<PatientInfo> patientlists = new ArrayList<PatientInfo>();
			String[] patientInfoObjs = patientInfoStr.split(",");
			for (String patientStr : patientInfoObjs) {
				PatientInfo p = new PatientInfo();
				String pStr[] = patientStr.split("!");
				p.setCardNumber(pStr[0]);
				p.setPatientName(pStr[1]);
				p.setInsertTime(pStr[2]);
				patientlists.add(p);
			}
			Collections.sort(patientlists, new PatientComparator());
			StringBuilder sb = new StringBuilder();
			for (PatientInfo p : patientlists) {
				sb.append(p.getCardNumber()).append("!")
						.append(p.getPatientName()).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			patients = sb.toString();
		}
		return patients;
	}

	/**
	 * 获取绑定过的就诊人(应用私有文件)
	 */
	public static String getPatientInfoFromSDCard(Context pContext) {
		// Stays null when the storage check fails; it is set to "" once the file has been read, so
		// callers can tell the two cases apart.
		String patients = null;

		// Checks the external storage state; when it is not mounted, config.xml is not touched.
		if (isSDCardMounted()) {
			File configFile = getStoreFile(pContext);

			// 1.获取属性
			Properties prop = getStoreProperties(configFile);
			String patientInfoStr = prop.getProperty(PATIENT_INFO, "");
			patients = "";
			if (!ValueUtil.isEmpty(patientInfoStr)) {

				List<PatientInfo> patientlists = new ArrayList<PatientInfo>();
				String[] patientInfoObjs = patientInfoStr.split(",");
				for (String patientStr : patientInfoObjs) {
					PatientInfo p = new PatientInfo();
					String pStr[] = patientStr.split("!");
					p.setCardNumber(pStr[0]);
					p.setPatientName(pStr[1]);
					p.setInsertTime(pStr[2]);
					patientlists.add(p);
				}
				Collections.sort(patientlists, new PatientComparator());
				StringBuilder sb = new StringBuilder();
				for (PatientInfo p : patientlists) {
					sb.append(p.getCardNumber()).append("!").append(p.getPatientName()).append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				patients = sb.toString();
			}
		}
		return patients;
	}

	/**
	 * 保存绑定的就诊人(应用私有文件)
	 */
	public static void setPatientInfoToSDCard(Context pContext,
											  String cardNumber, String pName) {
		Log.i("bailing001", "文件 3 患者信息存储到本地 cardNumber---"+cardNumber);
		if (isSDCardMounted()) {
			File configFile = getStoreFile(pContext);

			// 1.获取属性
			Properties prop = getStoreProperties(configFile);
			String patientInfoStr = prop.getProperty(PATIENT_INFO, "");
			// Same comma-anchored match as setPatientInfo, applied to the property value loaded
			// from config.xml.
			if (("," + patientInfoStr).indexOf("," + cardNumber + "!") != -1) {
				String[] infoObjs = patientInfoStr.split(",");
				for (String infoItem : infoObjs) {
					if (infoItem.startsWith(cardNumber + "!")) {
						StringBuilder sb = new StringBuilder();
						sb.append(cardNumber).append("!").append(pName)
								.append("!").append(System.currentTimeMillis());
						String latestPatientInfo = patientInfoStr.replace(
								infoItem, sb.toString());
						// Only changes the in-memory Properties; the file is changed by the
						// storeToXML call below.
						prop.setProperty(PATIENT_INFO, latestPatientInfo);

						// 3.保存
						try {
							// storeToXML rewrites the whole file from prop, which was loaded from
							// the same file first, so the phone-number property written by
							// setPNumberToSD is kept in this write.
							prop.storeToXML(new BufferedOutputStream(
											new FileOutputStream(configFile)),
									"patient info");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			} else {
				// Starts from the existing property value so earlier patients stay in the file.
				StringBuilder sb = new StringBuilder(patientInfoStr);
				if (ValueUtil.isEmpty(patientInfoStr)) {
					sb.append(cardNumber).append("!").append(pName).append("!")
							.append(System.currentTimeMillis());
				} else {
					sb.append(",").append(cardNumber).append("!").append(pName)
							.append("!").append(System.currentTimeMillis());
				}
				prop.setProperty(PATIENT_INFO, sb.toString());

				// 3.保存
				try {
					prop.storeToXML(
							new BufferedOutputStream(new FileOutputStream(
									configFile)), "patient info");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取登录过的手机号(应用私有文件)
	 */
	public static String getPNumberFromSD(Context context) {
		// null means the storage check failed; "" means the file has no phone numbers.
		String phones = null;

		if (isSDCardMounted()) {
			File configFile = getStoreFile(context);

			// 1.获取属性
			Properties prop = getStoreProperties(configFile);
			// Parses the same number!millis format that setPNumberToSD writes.
			String phoneNumberStr = prop.getProperty(PHONE_NUMBER, "");
			phones = "";
			if (!ValueUtil.isEmpty(phoneNumberStr)) {
				List<UserPhone> phonelists = new ArrayList<UserPhone>();
				String[] phoneObjs = phoneNumberStr.split(",");
				for (String pstr : phoneObjs) {
					UserPhone u = new UserPhone();
					String phoneStr[] = pstr.split("!");
					u.setPhoneNumber(phoneStr[0]);
					u.setInsertTime(phoneStr[1]);
					phonelists.add(u);
				}
				// Oldest-saved number first, as in getPhoneNumbers.
				Collections.sort(phonelists, new PhoneComparator());
				StringBuilder sb = new StringBuilder();
				for (UserPhone userphone : phonelists) {
					sb.append(userphone.getPhoneNumber()).append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				phones = sb.toString();
			}
		}
		return phones;
	}

	/**
	 * Loads config.xml into a new Properties; any load exception is only printed, and the
	 * Properties is returned as it stands, so callers fall back to their "" defaults for missing
	 * keys.
	 */
	private static Properties getStoreProperties(File configFile) {
		Properties prop = new Properties();
		// 从XML配置文件读取属性
		try {
			prop.loadFromXML(new BufferedInputStream(new FileInputStream(
					configFile)));
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * Builds the path files-dir/wangyi/config.xml and creates the folder and an empty file when
	 * they are missing; a failed create is only logged, and the File is still returned.
	 */
	private static File getStoreFile(Context pContext) {
		File rootFile = pContext.getFilesDir();
		String storePath = rootFile.getPath() + File.separator + "wangyi";
		File fileFolder = new File(storePath);
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		File fileConfig = new File(fileFolder, "config.xml");
		if (!fileConfig.exists()) {
			try {
				fileConfig.createNewFile();
			} catch (IOException e) {
				Log.i("getPNumberFromSD", "getPNumberFromSD fail");
			}
		}
		return fileConfig;
	}

	/**
	 * 判断是否有SD卡
	 *
	 * @return
	 */
	public static boolean isSDCardMounted() {
		// Every FromSD and ToSD method first calls this; when it returns false the setters do
		// nothing and the getters return null.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 保存登录过的手机号(存到应用私有文件)
	 */
	public static void setPNumberToSD(Context context, String newPhoneNumber) {
		if (isSDCardMounted()) {
			File configFile = getStoreFile(context);

			// 1.获取属性
			Properties prop = getStoreProperties(configFile);
			String phoneNumberStr = prop.getProperty(PHONE_NUMBER, "");
			// As in setPhoneNumber, any substring match of the number in the stored value selects
			// the update branch.
			if (phoneNumberStr.indexOf(newPhoneNumber) != -1) {
				String[] phoneObjs = phoneNumberStr.split(",");
				for (String phoneItem : phoneObjs) {
					if (phoneItem.indexOf(newPhoneNumber) != -1) {
						StringBuilder sb = new StringBuilder();
						sb.append(newPhoneNumber).append("!")
								.append(System.currentTimeMillis());
						String latestPNumber = phoneNumberStr.replace(
								phoneItem, sb.toString());
						// The refreshed entry keeps its position in the string; only its timestamp
						// changes, which moves it to the end of the sorted list in
						// getPNumberFromSD.
						prop.setProperty(PHONE_NUMBER, latestPNumber);
						// 3.保存
						try {
							// Writing the full Properties loaded earlier keeps the patient-info
							// property in the file.
							prop.storeToXML(new BufferedOutputStream(
											new FileOutputStream(configFile)),
									"mobile phone numbers");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			} else {
				// The first number is written without a leading comma; later ones are appended
				// after a comma.
				StringBuilder sb = new StringBuilder(phoneNumberStr);
				if (ValueUtil.isEmpty(phoneNumberStr)) {
					sb.append(newPhoneNumber).append("!")
							.append(System.currentTimeMillis());
				} else {
					sb.append(",").append(newPhoneNumber).append("!")
							.append(System.currentTimeMillis());
				}
				prop.setProperty(PHONE_NUMBER, sb.toString());
				// 3.保存
				try {
					prop.storeToXML(
							new BufferedOutputStream(new FileOutputStream(
									configFile)), "mobile phone numbers");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Orders phones by ascending insert time, parsed with Long.valueOf, so a non-numeric time
	 * throws NumberFormatException out of the sort.
	 */
	private static class PhoneComparator implements Comparator<UserPhone> {
		@Override
		public int compare(UserPhone arg0, UserPhone arg1) {
			return Long.valueOf(arg0.getInsertTime()).compareTo(
					Long.valueOf(arg1.getInsertTime()));
		}
	}

	/**
	 * Same ascending time order for patients; a non-numeric time also throws NumberFormatException
	 * during the sort.
	 */
	private static class PatientComparator implements Comparator<PatientInfo> {
		@Override
		public int compare(PatientInfo arg0, PatientInfo arg1) {
			return Long.valueOf(arg0.getInsertTime()).compareTo(
					Long.valueOf(arg1.getInsertTime()));
		}

	}

	public static void setUserCode(Context pContext, String usercode) {
		// User fields are written to the file named by GlobalVar.userInfo, not the
		// hospital-suffixed file, so they are shared across hospital codes.
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("USER_CODE", usercode);
		editor.commit();
	}
	public static String getUserCode(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		// Returns "" when no user code has been stored.
		return pfs.getString("USER_CODE", "");
	}

	public static void setUserId(Context pContext, String userId) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		// Each user field is saved in its own commit under its own fixed key.
		editor.putString("USER_ID", userId);
		editor.commit();
	}
	public static String getUserId(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		return pfs.getString("USER_ID", "");
	}

	public static void setUserName(Context pContext, String userName) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("USER_NAME", userName);
		editor.commit();
	}
	public static String getUserName(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		return pfs.getString("USER_NAME", "");
	}

	public static void setUserPhone(Context pContext, String userPhone) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("USER_PHONE", userPhone);
		editor.commit();
	}
	public static String getUserPhone(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		return pfs.getString("USER_PHONE", "");
	}

	public static void setUserIdCard(Context pContext, String userIdCard) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		// The key is "USERIDCARD", without underscores, unlike the other user keys; readers must
		// use the same spelling.
		editor.putString("USERIDCARD", userIdCard);
		editor.commit();
	}
	public static String getUserIdCard(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		return pfs.getString("USERIDCARD", "");
	}

	public static void setProjectCodeType(Context pContext, String projectCodeType) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("PROJECT_CODE_TYPE", projectCodeType);
		editor.commit();
	}
	public static String getProjectCodeType(Context pContext) {
		SharedPreferences pfs = pContext.getSharedPreferences(
				GlobalVar.userInfo, Context.MODE_PRIVATE);
		return pfs.getString("PROJECT_CODE_TYPE", "");
	}

	public static void setRong(Context pContext,String rong){
		// Kept in its own file "Rongname" under the key "RongToken"; getRong returns "" when
		// nothing is set.
		SharedPreferences pfs=pContext.getSharedPreferences("Rongname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("RongToken", rong);
		editor.commit();
	}
	public static String getRong(Context pContext){
		SharedPreferences pfs = pContext.getSharedPreferences("Rongname", Context.MODE_PRIVATE);
		return pfs.getString("RongToken", "");
	}

	public static void setPregnantDate(Context pContext,String date){
		// The date is stored as the given string without parsing, so callers decide its format.
		SharedPreferences pfs=pContext.getSharedPreferences("pregnantDate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("pregnant", date);
		editor.commit();
	}
	public static String getPregnantDate(Context pContext){
		SharedPreferences pfs = pContext.getSharedPreferences("pregnantDate", Context.MODE_PRIVATE);
		return pfs.getString("pregnant", "");
	}

	public static void setDrug(Context pContext,String drugName,String jiliang,String person,String time){
		// All four values are written in a single commit so they are saved together; getDrug reads
		// back only drugName.
		SharedPreferences pfs=pContext.getSharedPreferences("DrugName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("drugName", drugName);
		editor.putString("jiliang", jiliang);
		editor.putString("person", person);
		editor.putString("time", time);
		editor.commit();
	}
	public static String getDrug(Context pContext){
		SharedPreferences pfs = pContext.getSharedPreferences("DrugName", Context.MODE_PRIVATE);
		return pfs.getString("drugName", "");
	}

	public static void setAuthority(Context pContext,String gotoAuthority){
		// Stored in its own file "gotoAuthority" under the key "goto"; getGotoAuthority returns ""
		// when unset.
		SharedPreferences pfs=pContext.getSharedPreferences("gotoAuthority", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString("goto", gotoAuthority);
		editor.commit();
	}
	public static String getGotoAuthority(Context pContext){
		SharedPreferences pfs = pContext.getSharedPreferences("gotoAuthority", Context.MODE_PRIVATE);
		return pfs.getString("goto", "");
	}

}
