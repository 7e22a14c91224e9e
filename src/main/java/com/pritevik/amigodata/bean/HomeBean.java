/*
 * Bundles two lists, Shop items and Note items, and passes them as a Parcel. writeToParcel writes
 * marquee_list and then index_list as typed lists, and the CREATOR rebuilds them in that order
 * with Shop.CREATOR and Note.CREATOR.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HomeBean implements Parcelable {

    /**
     * Both lists start as null, and their setters do no checks.
     */
    private List<Shop> marquee_list;
    private List<Note> index_list;
    public static final Parcelable.Creator<HomeBean> CREATOR;
    public static final HomeBean.Companion Companion;

    public final List<Shop> getMarquee_list() {
        return this.marquee_list;
    }

    public final void setMarquee_list(List<Shop> marquee_list) {
        this.marquee_list = marquee_list;
    }

    public final List<Note> getIndex_list() {
        return this.index_list;
    }

    public final void setIndex_list(List<Note> index_list) {
        this.index_list = index_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel != null) {
            // writeTypedList stores a null list as a length of -1, and createTypedArrayList
            // returns null for that length, so a null list comes back from the round trip as null.
            parcel.writeTypedList(this.marquee_list);
        }

        if (parcel != null) {
            parcel.writeTypedList(this.index_list);
        }

    }

    static {
        HomeBean.Companion companion = new HomeBean.Companion((DefaultConstructorMarker) null);
        Companion = companion;
        CREATOR = new Parcelable.Creator<HomeBean>() {
            @Override
            public HomeBean createFromParcel(Parcel source) {
                Intrinsics.checkParameterIsNotNull(source, "source");
                HomeBean bean = new HomeBean();
                // Each element is rebuilt by its own type's CREATOR, and each list comes back as a
                // new ArrayList.
                bean.setMarquee_list(source.createTypedArrayList(Shop.CREATOR));
                bean.setIndex_list(source.createTypedArrayList(Note.CREATOR));
                return bean;
            }

            @Override
            public HomeBean[] newArray(int size) {
                return new HomeBean[size];
            }
        };
    }

    public static final class Companion {
        private Companion(){
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
