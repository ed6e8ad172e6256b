/*
 * Converts server response JSON into domain objects: examination reports and their item trees,
 * hospitals, test items, history comparisons, app versions, questions, doctors and chat messages.
 * Callers get the one shared instance from getInstance and pass in an already parsed JSONObject.
 * Most methods follow one pattern: check the envelope's resultCode against "0000", read the
 * "response" member as an array or object, and copy fields by key into new domain objects. The
 * org.json opt accessors turn missing keys into empty strings (or 0 for optInt) instead of
 * exceptions. Every List-returning method gives back an empty list, never null, when the input is
 * null, the code differs, or the array is missing or empty.
 */
package com.zalvilio.http;

import com.zalvilio.domain.Doctor;
import com.zalvilio.domain.ExaminationQuoto;
import com.zalvilio.domain.ExaminationReport;
import com.zalvilio.domain.ExaminationReportItemInfo;
import com.zalvilio.domain.HistoryCompareItem;
import com.zalvilio.domain.HistoryCompareItemInfo;
import com.zalvilio.domain.HistoryResultInfo;
import com.zalvilio.domain.Hospital;
import com.zalvilio.domain.Question;
import com.zalvilio.domain.UPloadQuoto;
import com.zalvilio.domain.Version;
import com.zalvilio.im.Message;
import com.zalvilio.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no parsing state; its only field is the cached instance.
 */
public class JsonUtil {

    /**
     * Created lazily by the first getInstance call and reused by every later call.
     */
    private static JsonUtil jsonUtil = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private JsonUtil() {

    }

    public static JsonUtil getInstance() {
	if (jsonUtil == null) {
	    jsonUtil = new JsonUtil();
	}
	return jsonUtil;
    }

    /**
     * Builds one history-comparison record from the response object: range, description, unit and
     * item fields, plus a historyData series of date/value pairs. Returns null when obj is null or
     * resultCode is not "0000". Otherwise it returns a record even when historyData is absent or
     * empty; in that case setHistoryData is never called.
     */
    public HistoryCompareItemInfo jsonToHistory(JSONObject obj) {
	HistoryCompareItemInfo per = null;
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONObject jm = obj.optJSONObject("response");
		String max = jm.optString("max");
		String min = jm.optString("min");
		String desc = jm.optString("desc");
		String itemId = jm.optString("itemId");
		String itemName = jm.optString("itemName");
		String dw = jm.optString("dw");
		String ts = jm.optString("ts");
		// optJSONArray yields null for a missing or non-array historyData, which leads to the
		// early return below.
		JSONArray jr = jm.optJSONArray("historyData");
		per = new HistoryCompareItemInfo();
		per.setMax(max);
		per.setMin(min);
		per.setDesc(desc);
		per.setItemId(itemId);
		per.setItemName(itemName);
		per.setTs(ts);
		per.setDw(dw);
		List<HistoryResultInfo> list = new ArrayList<HistoryResultInfo>();
		if (jr != null && jr.length() > 0) {
		    // Entries keep the server's order; for example, three array entries give a
		    // three-element list in index order.
		    for (int i = 0; i < jr.length(); i++) {
			JSONObject jobj = jr.optJSONObject(i);
			String date = jobj.optString("date");
			String value = jobj.optString("value");
			HistoryResultInfo result = new HistoryResultInfo();
			result.setDate(date);
			result.setValue(value);
			list.add(result);
		    }
		    per.setHistoryData(list);
		} else {
		    // The scalar fields are already set here, so the caller gets a record without history
		    // data rather than null.
		    return per;
		}
	    } else {
		return per;
	    }
	} else {
	    return per;
	}

	return per;
    }

    /**
     * Maps each element of the response array to an ExaminationReport by copying nine string
     * fields by key, so one element yields one report, in array order.
     */
    public List<ExaminationReport> jsonToExaminationReport(JSONObject obj) {
	List<ExaminationReport> pelist = new ArrayList<ExaminationReport>();
	if (obj != null) {
	    // Any resultCode other than the exact string "0000" gives the empty list, including a
	    // missing one, which optString reads as empty.
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    for (int i = 0; i < jm.length(); i++) {
			JSONObject jsonObject = jm.optJSONObject(i);
			String reportId = jsonObject.optString("reportId");  //报告ID
			String checkNum = jsonObject.optString("checkNum");  //报告编号
			String checkName = jsonObject.optString("checkName");  //体检套餐名称
			String phoneNumber = jsonObject.optString("phoneNumber");  //体检人手机号码
			String hospitalName = jsonObject.optString("hospitalName");  //体检医院
			String hospitalImg = jsonObject.optString("hospitalImg");  //医院头像
			String checkDate = jsonObject.optString("checkDate");   //体检日期
			String checkSumUp = jsonObject.optString("checkSumUp"); 	 //总检
			String doctorAdvice = jsonObject.optString("doctorAdvice"); 	 //总检医生建议
			ExaminationReport per = new ExaminationReport();
			per.setReportId(reportId);
			per.setCheckNum(checkNum);
			per.setCheckName(checkName);
			per.setPhoneNumber(phoneNumber);
			per.setHospitalName(hospitalName);
			per.setHospitalImg(hospitalImg);
			per.setCheckDate(checkDate);
			per.setCheckSumUp(checkSumUp);
			per.setDoctorAdvice(doctorAdvice);
			pelist.add(per);
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }
    
    /**
     * Uses the same envelope handling as jsonToExaminationReport and builds Hospital entries from
     * the keys hId, hName, logoImg and phyGuide.
     */
    public List<Hospital> jsonToCheckHospital(JSONObject obj) {
	List<Hospital> pelist = new ArrayList<Hospital>();
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    for (int i = 0; i < jm.length(); i++) {
			JSONObject jsonObject = jm.optJSONObject(i);
			String hId = jsonObject.optString("hId");   	//	医院Id
			String hName = jsonObject.optString("hName"); 	//	医院名称
			String logoImg = jsonObject.optString("logoImg"); //医院头像
			String phyGuide = jsonObject.optString("phyGuide");//  体检指导
			Hospital per = new Hospital();
			per.setHId(hId);
			per.setHName(hName);
			per.setLogoImg(logoImg);
			per.setPhyGuide(phyGuide);
			pelist.add(per);
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }

    /**
     * Parses the response array into one of two element types chosen by type, so callers must cast
     * the returned Objects to match the type they passed.
     */
    public List<Object> jsonToObject(JSONObject obj, int type) {
	List<Object> pelist = new ArrayList<Object>();
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    // Type 0 yields ExaminationQuoto with the value, range, unit, advice and date fields.
		    // Any other value, for example 1 or -1, yields HistoryCompareItem carrying only
		    // itemId, itemName and logoImg.
		    if (type == 0) {
			for (int i = 0; i < jm.length(); i++) {
			    JSONObject jsonObject = jm.optJSONObject(i);
			    String itemId = jsonObject.optString("itemId");  //科目Id
			    String itemName = jsonObject.optString("itemName");  //科目名称
			    String logoImg = jsonObject.optString("logoImg");  //科目Logo
			    String max = jsonObject.optString("max");  //最大值
			    String min = jsonObject.optString("min");  //最小值
			    String desc = jsonObject.optString("desc");  //建议
			    String value = jsonObject.optString("value");  //检测值
			    String valueInfo = jsonObject.optString("valueInfo");  //检测值详情
			    String dw = jsonObject.optString("dw"); 	 //单位
			    String checkDate = jsonObject.optString("checkDate"); 	 //检测时间
			    ExaminationQuoto per = new ExaminationQuoto();
			    per.setItemId(itemId);
			    per.setItemName(itemName);
			    per.setLogoImg(logoImg);
			    per.setMax(max);
			    per.setMin(min);
			    per.setDesc(desc);
			    per.setValue(value);
			    per.setValueInfo(valueInfo);
			    per.setDw(dw);
			    per.setCheckDate(checkDate);
			    pelist.add(per);
			}
		    } else {
			for (int i = 0; i < jm.length(); i++) {
			    JSONObject jsonObject = jm.optJSONObject(i);
			    String itemId = jsonObject.optString("itemId");  //科目Id
			    String itemName = jsonObject.optString("itemName");  //科目名称
			    String logoImg = jsonObject.optString("logoImg");  //科目Logo
			    HistoryCompareItem per = new HistoryCompareItem();
			    per.setItemId(itemId);
			    per.setItemName(itemName);
			    per.setLogoImg(logoImg);
			    pelist.add(per);
			}
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }

    /**
     * Builds UPloadQuoto entries with item identity, range, unit and intro text. Unlike the type 0
     * branch of jsonToObject, it reads no measured value or date.
     */
    public List<UPloadQuoto> jsonToUPloadQuoto(JSONObject obj) {
	List<UPloadQuoto> pelist = new ArrayList<UPloadQuoto>();
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    for (int i = 0; i < jm.length(); i++) {
			JSONObject jsonObject = jm.optJSONObject(i);
			String itemId = jsonObject.optString("itemId");  //科目Id
			String itemName = jsonObject.optString("itemName");  //科目名称
			String logoImg = jsonObject.optString("logoImg");  //科目Logo
			String max = jsonObject.optString("max");  //最大值
			String min = jsonObject.optString("min");  //最小值
			String dw = jsonObject.optString("dw");  //单位
			String intro = jsonObject.optString("intro");  //科目解释
			UPloadQuoto per = new UPloadQuoto();
			per.setItemId(itemId);
			per.setItemName(itemName);
			per.setLogoImg(logoImg);
			per.setMax(max);
			per.setMin(min);
			per.setDw(dw);
			per.setIntro(intro);
			pelist.add(per);
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }

    /**
     * Reads a tree of ExaminationReportItemInfo up to three levels deep: top-level items, their
     * subItemJson children, and those children's subItemJson. The same eight keys are read at
     * every level.
     */
    public List<ExaminationReportItemInfo> jsonToSubjectList(JSONObject obj) {
	List<ExaminationReportItemInfo> pelist = new ArrayList<ExaminationReportItemInfo>();
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    for (int i = 0; i < jm.length(); i++) {
			JSONObject jsonObject = jm.optJSONObject(i);
			String itemId = jsonObject.optString("itemId");  //科目Id
			String itemName = jsonObject.optString("itemName");  //科目名称
			String checkValue = jsonObject.optString("checkValue");  //检测值
			String dw = jsonObject.optString("dw");  //单位
			String refer = jsonObject.optString("refer"); 	 //参考范围
			String valueInfo = jsonObject.optString("valueInfo");    //检测值解释
			String checkDate = jsonObject.optString("checkDate");   //检测日期
			String itemLevel = jsonObject.optString("itemLevel");
			ExaminationReportItemInfo per = new ExaminationReportItemInfo();
			per.setItemId(itemId);
			per.setItemName(itemName);
			per.setCheckValue(checkValue);
			per.setDw(dw);
			per.setRefer(refer);
			per.setValueInfo(valueInfo);
			per.setCheckDate(checkDate);
			per.setItemLevel(itemLevel);
			

			// The child list is set even when subItemJson is absent, so every top-level item
			// receives a list, possibly empty.
			JSONArray list=jsonObject.optJSONArray("subItemJson");
			List<ExaminationReportItemInfo> Pelist1=new ArrayList<ExaminationReportItemInfo>();
			if (list != null && list.length() > 0) {
				for(int j=0;j<list.length();j++){
					JSONObject jsonObj=list.optJSONObject(j);
					String itemId1 = jsonObj.optString("itemId");  //科目Id
					String itemName1 = jsonObj.optString("itemName");  //科目名称
					String checkValue1 = jsonObj.optString("checkValue");  //检测值
					String dw1 = jsonObj.optString("dw");  //单位
					String refer1 = jsonObj.optString("refer"); 	 //参考范围
					String valueInfo1 = jsonObj.optString("valueInfo");    //检测值解释
					String checkDate1 = jsonObj.optString("checkDate");   //检测日期
					String itemLevel1 = jsonObj.optString("itemLevel");
					ExaminationReportItemInfo per1 = new ExaminationReportItemInfo();
					per1.setItemId(itemId1);
					per1.setItemName(itemName1);
					per1.setCheckValue(checkValue1);
					per1.setDw(dw1);
					per1.setRefer(refer1);
					per1.setValueInfo(valueInfo1);
					per1.setCheckDate(checkDate1);
					per1.setItemLevel(itemLevel1);
					// Second-level items likewise always receive a list, possibly empty.
					JSONArray list1=jsonObj.optJSONArray("subItemJson");
					List<ExaminationReportItemInfo> Pelist2=new ArrayList<ExaminationReportItemInfo>();
					if (list1 != null && list1.length() > 0) {
						for(int k=0;k<list1.length();k++){
							JSONObject jsonObj1=list1.optJSONObject(k);
							String itemId2 = jsonObj1.optString("itemId");  //科目Id
							String itemName2 = jsonObj1.optString("itemName");  //科目名称
							String checkValue2 = jsonObj1.optString("checkValue");  //检测值
							String dw2 = jsonObj1.optString("dw");  //单位
							String refer2 = jsonObj1.optString("refer"); 	 //参考范围
							String valueInfo2 = jsonObj1.optString("valueInfo");    //检测值解释
							String checkDate2 = jsonObj1.optString("checkDate");   //检测日期
							String itemLevel2 = jsonObj1.optString("itemLevel");
							// Third-level items get no setSubItemJson call, and any subItemJson
							// they contain is not read, so nesting beyond three levels is dropped.
							ExaminationReportItemInfo per2 = new ExaminationReportItemInfo();
							per2.setItemId(itemId2);
							per2.setItemName(itemName2);
							per2.setCheckValue(checkValue2);
							per2.setDw(dw2);
							per2.setRefer(refer2);
							per2.setValueInfo(valueInfo2);
							per2.setCheckDate(checkDate2);
							per2.setItemLevel(itemLevel2);
							Pelist2.add(per2);
						}
					}
					per1.setSubItemJson(Pelist2);
					Pelist1.add(per1);
				}
			}
			
			per.setSubItemJson(Pelist1);
			pelist.add(per);
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }

    /**
     * The argument is cast to JSONObject before the try block, so a non-JSONObject argument throws
     * ClassCastException to the caller. The method returns null unless resultCode is "0000" and
     * response is an object.
     */
    public Version jsonToVersion(Object obj) {
	Version version = null;
	if (obj != null) {
	    JSONObject json = (JSONObject) obj;
	    try {
		if ("0000".equals(json.optString("resultCode"))) {
		    JSONObject jo = json.optJSONObject("response");
		    if (jo != null) {
			version = new Version();
			// ver and isOptional are read with optInt, which gives 0 when the key is missing or
			// not numeric; the other fields are strings.
			version.setVer(jo.optInt("ver"));
			version.setIsoptional(jo.optInt("isOptional"));
			version.setDesc(jo.optString("desc"));
			version.setFileSize(jo.optString("fileSize"));
			version.setReleaseDate(jo.optString("releaseDate"));
			version.setUpdatePath(jo.optString("updatePath"));
			version.setVerName(jo.optString("verName"));
		    }
		}
	    } catch (Exception e) {
		// Any exception while filling the fields discards the partly built Version, and the method
		// returns null.
		e.printStackTrace();
		version = null;
	    }

	}

	return version;
    }

    /**
     * Parses the response array into Question entries. The per-element mapping repeats
     * jsonToQuestion2, so a change to the question fields must be made in both places.
     */
    public List<Question> jsonToQuestion(JSONObject obj) {
	List<Question> pelist = new ArrayList<Question>();
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    for (int i = 0; i < jm.length(); i++) {
			JSONObject jsonObject = jm.optJSONObject(i);
			Question per = new Question();
			per.setClientId(jsonObject.optString("clientId"));
			per.setId(jsonObject.optString("id"));
			per.setServeId(jsonObject.optString("serveId"));
			per.setChatType(jsonObject.optString("chatType"));
			per.setContent(jsonObject.optString("content"));
			per.setStartTime(jsonObject.optString("startTime"));
			per.setEndTime(jsonObject.optString("endTime"));
			per.setCreateTime(jsonObject.optString("createTime"));
			per.setMsgNum(jsonObject.optString("msgNum"));
			pelist.add(per);
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }
    
    /**
     * Maps a single question object directly, with no envelope and no resultCode check; jsonObject
     * must be non-null.
     */
    public Question jsonToQuestion2(JSONObject jsonObject) {    
			Question per = new Question();
			per.setClientId(jsonObject.optString("clientId"));
			per.setId(jsonObject.optString("id"));
			per.setServeId(jsonObject.optString("serveId"));
			per.setChatType(jsonObject.optString("chatType"));
			per.setContent(jsonObject.optString("content"));
			per.setStartTime(jsonObject.optString("startTime"));
			per.setEndTime(jsonObject.optString("endTime"));
			per.setCreateTime(jsonObject.optString("createTime"));
			per.setMsgNum(jsonObject.optString("msgNum"));
			return per;
    }

    /**
     * Builds Doctor entries from eight string keys of each response element, in array order.
     */
    public List<Doctor> jsonToDoctor(JSONObject obj) {
	List<Doctor> pelist = new ArrayList<Doctor>();
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    for (int i = 0; i < jm.length(); i++) {
			JSONObject jsonObject = jm.optJSONObject(i);
			Doctor per = new Doctor();
			per.setDepartmentName(jsonObject
				.optString("departmentName"));
			per.setHospitalName(jsonObject.optString("hospitalName"));
			per.setIntro(jsonObject.optString("intro"));
			per.setPhoto(jsonObject.optString("photo"));
			per.setSex(jsonObject.optString("sex"));
			per.setSpecialty(jsonObject.optString("specialty"));
			per.setUserId(jsonObject.optString("userId"));
			per.setUserName(jsonObject.optString("userName"));
			pelist.add(per);
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }

    /**
     * Converts chat history entries into Message objects with the same envelope checks.
     */
    public List<Message> jsonToMsg(JSONObject obj) {
	List<Message> pelist = new ArrayList<Message>();
	if (obj != null) {
	    if ("0000".equals(obj.optString("resultCode"))) {
		JSONArray jm = obj.optJSONArray("response");
		if (jm != null && jm.length() > 0) {
		    for (int i = 0; i < jm.length(); i++) {
			JSONObject jsonObject = jm.optJSONObject(i);
			Message msg = new Message();
			// A source equal to "self" gives isMe 0; any other value, including a missing key,
			// gives 1.
			msg.setIsMe("self".equals(jsonObject.optString("source")) ? 0
				: 1);
			msg.setMsgType(jsonObject.optString("type"));
			msg.setMsgContent(jsonObject.optString("content"));
			// sessionId must be an integer string. A missing or non-numeric value makes parseInt
			// throw NumberFormatException, and the method then returns no list.
			msg.setSessionId(Integer.parseInt(jsonObject
				.optString("sessionId")));
			msg.setName(jsonObject.optString("user"));
			// The timestamp string is passed to MethodUtil.timeToLong, and its result becomes the
			// message time.
			msg.setTime(MethodUtil.timeToLong(jsonObject
				.optString("timestamp")));
			// id is read with optInt, so a missing id becomes 0.
			msg.setMsgId(jsonObject.optInt("id"));
			pelist.add(msg);
		    }
		} else {
		    return pelist;
		}
	    } else {
		return pelist;
	    }
	} else {
	    return pelist;
	}

	return pelist;
    }
}
