/*
 * Describes a service offering: its type (SCHOOL_TYPE, STUDY_TYPE or PERSONAL_TYPE), category,
 * name, description, status and creation time. It also holds a school name and a service name
 * pulled from nested JSON objects, plus a list of ServiceSubject topics. Identity rests on id
 * alone for both equals and hashCode. Order, OrderDetail and ReservationService embed it through
 * writeParcelable, so its own write and read sequences must stay matched.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.mapping.annotation.JsonKey;
import com.ralvarex.json.mapping.annotation.JsonListField;

import java.util.ArrayList;
import java.util.List;

public class ServiceBean implements Parcelable {

    public static final int SCHOOL_TYPE = 1;
    public static final int STUDY_TYPE = 2;
    public static final int PERSONAL_TYPE = 3;

    public long id;//服务id
    public int type;//1表示校内服务,2表示留学,3表示个人学习成长
    public String typename;//分类 ,其中留学分类: 签证,名校; 校内服务:代跑,生活,资料; 个人:校内外代办
    public String name;//具体任务名称 (如果type=3, 则该字段表示校内外代办事项)
    public String desc;//描述
    public int status;//状态

    public long ptime; //服务创建时间
    /**
     * Holds only the cname value from a nested school object, whereas ReservationService keeps a
     * whole University.
     */
    @JsonKey(name = "cname", parent = "school")
    public String school; // 服务所属的学校( 私家预约→服务领域)
    @JsonKey(name = "name", parent = "service")
    public String serviceName; //服务名称 ( 私家预约→用户需求分类)
    /**服务下的主题**/
    @JsonListField(key = "topics", className = "com.zenvavex.base.bean.ServiceSubject")
    public List<ServiceSubject> topics;

    @Override
    public boolean equals(Object o) {
        // instanceof lets subclasses match and rejects null. Two beans with id 7 are equal
        // regardless of their name or topics.
        if (!(o instanceof ServiceBean)) {
            return false;
        }

        ServiceBean serviceBean = (ServiceBean) o;

        return serviceBean.id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing id alone. For example, id 7 gives 7, and id 2^32 folds to 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.typename);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeInt(this.status);
        dest.writeLong(this.ptime);
        dest.writeString(this.school);
        dest.writeString(this.serviceName);
        // topics is written last. The constructor creates an ArrayList first and fills it with
        // ServiceSubject.CREATOR, so a list written as null comes back empty.
        dest.writeTypedList(topics);
    }

    public ServiceBean() {
    }

    ServiceBean(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.typename = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.status = in.readInt();
        this.ptime = in.readLong();
        this.school = in.readString();
        this.serviceName = in.readString();

        topics = new ArrayList<>();
        in.readTypedList(topics, ServiceSubject.CREATOR);
    }

    public static final Parcelable.Creator<ServiceBean> CREATOR = new ServiceBeanCreator();

    static final class ServiceBeanCreator implements Parcelable.Creator<ServiceBean> {
        @Override
        public ServiceBean createFromParcel(Parcel source) {
            return new ServiceBean(source);
        }

        @Override
        public ServiceBean[] newArray(int size) {
            return new ServiceBean[size];
        }
    }
}
