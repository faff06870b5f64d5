// Stand-in for the camera vendor's video player SDK: the callbacks of a PlayWindow.
package com.mm.uc;

import com.mm.Api.Time;

public interface IWindowListener {
	enum Direction {
	}

	enum ZoomType {
	}

	enum EventType {
	}

	enum ControlType {
	}

	void onWindowUnSelected(int iWndIndex);

	void onWindowSelected(int iWndIndex);

	boolean onWindowLongPressing(int iWndIndex, Direction orientation);

	boolean onWindowLongPressed(int iWndIndex);

	boolean onWindowLongPressEnd(int iWndIndex, Direction orientation);

	boolean onWindowLongPressBegin(int iWndIndex, Direction orientation);

	boolean onWindowDBClick(int iWndIndex, int iCount);

	boolean onTranslateEnd(int iWndIndex);

	boolean onTranslateBegin(int iWndIndex);

	void onTranslate(int iWndIndex, float deltaX, float deltaY);

	void onSwapCell(int iSrcWindIndex, int iDestWindIndex);

	void onSurfaceCreated(CellWindow cellWindow, int iWndId);

	void onSurfaceChanged(CellWindow cellWindow, int iWndId);

	void onStreamStartRequest(int iWndIndex);

	void onStreamPlayed(int iWndIndex);

	void onSplitNumber(int iWndIndex, int iRow, int iMachine, int iSpliteId);

	void onSlippingEnd(Direction orientation);

	void onSlippingBegin(Direction orientation);

	void onSelectWinIndexChange(int iOldIndex, int iNewIndex);

	void onResumeWindowSize(int iWndIndex, int iWidth, int iHeight);

	void onResolutionChanged(int iWindIndex, int iWidth, int iHeigh);

	void onRecordStop(int iWndIndex, int iRecordType);

	void onReceiveData(int iWindIndex, int iLen);

	void onPlayerTime(int iWindIndex, Time time);

	/** iResult 4：开始播放 */
	void onPlayerResult(int iWndIndex, int iResult, int iParam);

	void onPlayReady(int iWndIndex);

	void onPlayFinished(int iWndIndex);

	void onPageChange(int mPages, int mTotalPages, int iWndIndex);

	void onPTZZooming(int iWndIndex, float xPos);

	void onPTZZoomEnd(int iWndIndex, ZoomType type);

	void onPTZZoomBegin(int iWndIndex);

	void onNoMorePage(boolean isPagePrevious);

	void onNetworkDisconnected(int iWndIndex);

	void onMovingWindow(int iWndIndex, float xMove, float yMove);

	boolean onMoveWindowEnd(int srcWndIndex, float velocityX, float velocityY);

	void onMoveWindowBegin(int iWndIndex);

	void onMaximineWindowSize(int iWndIndex, int iWidth, int iHeight);

	void onFrameLost(int iWndIndex);

	void onFileTime(int iWndIndex, Time iBeginTime, Time iEndTime);

	boolean onEvent(EventType eventType, String tag, String strData);

	void onEZooming(int wndIndex, float delataX);

	void onEZoomEnd(int wndIndex);

	void onEZoomBegin(int wndIndex);

	boolean onDirectionEvent(Direction direction);

	void onControlClick(int iWildIndex, ControlType controlType);

	void onBadFile(int iWndIndex);
}
