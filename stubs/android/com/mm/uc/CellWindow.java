// Stand-in for the camera vendor's video player SDK: one cell of a PlayWindow, only passed to IWindowListener.
package com.mm.uc;

public class CellWindow {
}
