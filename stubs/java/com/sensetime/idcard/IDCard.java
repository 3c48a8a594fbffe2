// Stand-in for the SenseTime SDK's ID card scan result; the app only declares a field of this type.
package com.sensetime.idcard;

public class IDCard {
}
