// Stand-in for the SenseTime SDK's bank card scan result: a Parcelable with the card number and
// the bank name, as the scanner hands it back under "com.sensetime.card.scanResult".
package com.sensetime.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCard implements Parcelable {

	private final String number;
	private final String bankName;

	public BankCard(String number, String bankName) {
		this.number = number;
		this.bankName = bankName;
	}

	public String getNumber() {
		return number;
	}

	public String getBankName() {
		return bankName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(number);
		out.writeString(bankName);
	}

	public static final Creator<BankCard> CREATOR = new Creator<BankCard>() {
		public BankCard createFromParcel(Parcel in) {
			return new BankCard(in.readString(), in.readString());
		}

		public BankCard[] newArray(int size) {
			return new BankCard[size];
		}
	};
}
