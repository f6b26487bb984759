/*
 * Holds one choice: its script, sound and heart points, plus the reply pages that follow it,
 * copied in by index range from a larger page list.
 */
package com.brivirio.data;

import java.util.ArrayList;

//선택지 구조
public class ChoiceData {
	public String strScript;
	public String strSound;
	public int nHeartPoint;//하트수
	public ArrayList<PageData> mReplyDataList = new ArrayList<PageData>();//선택지 안의 리플대사 구조체리스트

	public ChoiceData() {
	}

	/**
	 * 선택지안 리플대사 리스트 생성
	 * 
	 * @param mReplyList
	 * @param start
	 * @param end
	 */
	public void setReplyData(ArrayList<PageData> mReplyList, int start, int end) {
		// Copies indexes start to end-1, so start 1 and end 3 append elements 1 and 2, and equal
		// bounds add nothing. Items are appended to any already present, and the same PageData
		// objects are shared with the source list.
		for (int i = start; i < end; i++) {
			mReplyDataList.add(mReplyList.get(i));
		}
	}

	@Override
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" strScript : " + strScript);
		strBug.append(" strSound : " + strSound);
		strBug.append(" nHeartPoint : " + nHeartPoint);

		for (int i = 0; i < mReplyDataList.size(); i++) {
			strBug.append("\n mReplyDataList[" + i + "] : " + mReplyDataList.get(i).toString());
		}
		return strBug.toString();
	}
}
