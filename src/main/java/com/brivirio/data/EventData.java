package com.brivirio.data;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//이벤트(선택지) 데이터
public class EventData {
	//리플타입 구분값
	public static final int EVENT_DEFAULT_CHOICE = 1;// 기본선택지
	public static final int EVENT_COERCION_CHOICE = 2;//강제선택지
	public static final int EVENT_COERCION_COUNT_CHOICE = 3;//하트수 강제선택지
	public static final int EVENT_RANDOM_SELECT = 4;//랜덤선택지
	public static final int EVENT_SMS_SEND = 5;// 보내기 - SMS
	public static final int EVENT_SMS_RECEIVE = 6;// 받기 - SMS
	public static final int EVENT_TEL_SEND = 7;// 전화걸기 - TEL
	public static final int EVENT_TEL_RECEIVE = 8;// 전화받기 - TEL
	
	public int nType;
	public int nIndex;
	public int nSelectCount;
	public ArrayList<ChoiceData> mChoiceDataList = new ArrayList<ChoiceData>();

	public EventData() {
	}

	public EventData(JSONObject json) {
		setData(json);
	}
	/**
	 * json 데이터 구조체 화
	 * @param json
	 */
	public void setData(JSONObject json) {
		nType = UJson.getInt(json, "q_type", 0);//선지 타입결정
		nIndex = UJson.getInt(json, "q_index", 0);//선지인덱스
		nSelectCount = UJson.getInt(json, "q_selection", 0);//선지 조건 하트 카운트
		setChoiceData(json);
	}
	
	/**
	 * Splits the reply list into choices. A new choice starts at each reply whose event value is
	 * higher than the last one seen. That reply supplies the choice's script, sound and heart
	 * points, and the replies after it become its reply lines. Example: event values 0,0,1,1 give
	 * two choices: element 0 with reply 1, and element 2 with reply 3; values 0,0,1 give element 0
	 * with reply 1, and element 2 with no reply.
	 */
	private void setChoiceData(JSONObject json){
		JSONArray jarr = UJson.getJSONArray(json, "reply");
		int index=0;
		int nStartIndex = 0;
		boolean isfinish=false;
		int nCount = 0;
		
		ArrayList<PageData> mReplyList = new ArrayList<PageData>();
		
		if(jarr!=null){
			do{
				if(jarr.length()>nCount){
					PageData item = null;
					try{item = new PageData(jarr.getJSONObject(nCount), true);}catch (Exception e) {}
					if(item!=null)mReplyList.add(item);
					
					if(item.nIndex>index || nCount==jarr.length()-1){
						// Later replies with no cter now fall back to the page character instead
						// of the previous group's last reply character.
						UDefine.SAVE_REPLY_CTER = UDefine.SAVE_CTER;
						ChoiceData choiceItem = new ChoiceData();
						choiceItem.strScript = mReplyList.get(nStartIndex).strScript;
						choiceItem.strSound = mReplyList.get(nStartIndex).strSound;
						choiceItem.nHeartPoint = mReplyList.get(nStartIndex).nHeartPoint;
						// An element with a higher event value opens the next group and is left out.
						// Otherwise this is the last element, which belongs to the current group.
						boolean isOpening = item.nIndex>index && nCount>nStartIndex;
						choiceItem.setReplyData(mReplyList, (nStartIndex+1), isOpening?nCount:(nCount+1));
						nStartIndex = nCount;
						index = item.nIndex;
						mChoiceDataList.add(choiceItem);
						// A last element that opens a group is a choice of its own, with no replies.
						if(isOpening && nCount==jarr.length()-1){
							ChoiceData lastItem = new ChoiceData();
							lastItem.strScript = item.strScript;
							lastItem.strSound = item.strSound;
							lastItem.nHeartPoint = item.nHeartPoint;
							mChoiceDataList.add(lastItem);
						}
					}
					nCount++;
				}else{
					isfinish=true;
				}
			}while(!isfinish);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" nType : " + nType);
		strBug.append("\n nIndex : " + nIndex);
		strBug.append("\n nSelectCount : " + nSelectCount);
		strBug.append("\n mChoiceDataList.size() : " + mChoiceDataList.size());
		for(int i=0;i<mChoiceDataList.size();i++){
			strBug.append("\n mChoiceDataList["+i+"] : " +mChoiceDataList.get(i).toString());
		}
		return strBug.toString();
	}
}
