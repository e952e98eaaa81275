/*
 * Carries a class id, class name and subject as strings, and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the three
 * fields in the same order, because the values are read back by position.
 */
package net.sytavex.qa.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QaSubjectBean implements Parcelable {
    private String clsid;
    private String classname;
    private String subject;

    public String getClsid() {
        return clsid;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order clsid, classname, subject must match the read order in the Parcel
        // constructor.
        dest.writeString(this.clsid);
        dest.writeString(this.classname);
        dest.writeString(this.subject);
    }

    public QaSubjectBean() {
    }

    protected QaSubjectBean(Parcel in) {
        this.clsid = in.readString();
        this.classname = in.readString();
        this.subject = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<QaSubjectBean> CREATOR = new Parcelable.Creator<QaSubjectBean>() {
        @Override
        public QaSubjectBean createFromParcel(Parcel source) {
            return new QaSubjectBean(source);
        }

        @Override
        public QaSubjectBean[] newArray(int size) {
            return new QaSubjectBean[size];
        }
    };
}
