// Stand-in for the camera vendor's video player SDK: a play time, only passed to IWindowListener.
package com.mm.Api;

public class Time {
}
