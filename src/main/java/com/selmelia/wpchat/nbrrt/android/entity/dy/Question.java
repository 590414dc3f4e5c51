/*
 * Models one question sent from one account to a recipient: a single teacher, all teachers, or an
 * agency, chosen by type. It also carries its text, an optional picture, its timing, a state code,
 * an amount and a score. It implements Serializable with a fixed version id, so instances can be
 * written out and read back as long as the field layout stays compatible. Four constructors fill
 * progressively more fields. Names, score and anything else left out stay null or zero until a
 * setter runs. Equality and hashing use only id, so two copies of the same question with different
 * states are treated as the same element.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.Date;

public class Question implements Serializable {
	
	/**
	 * Changing this number makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5772075912154035244L;
	
	/**
	 * state defaults to 0, so a question built with the no-arg constructor reads as STATE_VALID.
	 * The codes jump from 0 to 10–12 and then 20–21.
	 */
	public final static int STATE_VALID = 0;
	public final static int STATE_CANCEL = 10;
	public final static int STATE_ANSWERING = 11;
	public final static int STATE_IGNORE = 12;
	
	public final static int STATE_REQUESTION_ANSWER_UNREAD=20;
	public final static int STATE_REQUESTION_ANSWER_READED=21;
	
	/**
	 * type defaults to 0, which matches none of these codes. Only the fifteen-argument constructor
	 * or setType assigns it.
	 */
	public final static int TYPE_TO_ALLTEACHER = 1;// 班级全体老师
	public final static int TYPE_TO_SINGLETEACHER = 2;// 班级单个老师
	public final static int TYPE_TO_AGENCY = 3;// 学校
	
    private String id;
    private String accountId;
    private String text;
    /**
     * Stored exactly as given. getRealPicUrl derives the image path from it.
     */
    private String picUrl;
    private Date creationTime;
    private Date expiredTime;
    private String typeId;
    private int picCount;
    private int state;
    private String fromAccountId;
    /**
     * fromAccountName, toAccountName and toAgencyName are never set by a constructor, only by
     * their setters.
     */
    private String fromAccountName;
    private String toAccountId;
    private String toAccountName;
    /**
     * Held as a long. The eleven-argument constructor takes an int and widens it on assignment.
     */
    private long amount;
    private String accountCode;
    private int type; // 1-指定全体老师，2-指定单个老师，3-指定学校
    private String toAgencyId;// 指定学校id
    private String toAgencyName;// 指定学校名称
    /**
     * No constructor sets score, and equals ignores it.
     */
    private int score;//积分
    
    public Question() {
        super();
    }

    /**
     * accountId comes before fromAccountId in the parameter list. Swapping the two compiles
     * without complaint, because both are Strings. amount, type and toAccountId keep their
     * defaults.
     */
    public Question(String id, String accountId, String fromAccountId, String text, String picUrl,
                    Date creationTime, Date expiredTime, String typeId, int picCount, int state) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.text = text;
        this.picUrl = picUrl;
        this.creationTime = creationTime;
        this.expiredTime = expiredTime;
        this.typeId = typeId;
        this.picCount = picCount;
        this.state = state;
    }

    /**
     * Identical to the ten-argument form plus amount. accountCode stays null.
     */
    public Question(String id, String accountId, String fromAccountId, String text, String picUrl,
                    Date creationTime, Date expiredTime, String typeId, int picCount, int state,
                    int amount) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.text = text;
        this.picUrl = picUrl;
        this.creationTime = creationTime;
        this.expiredTime = expiredTime;
        this.typeId = typeId;
        this.picCount = picCount;
        this.state = state;
        this.amount = amount;
    }
    
    public Question(String id, String accountId, String fromAccountId, String text, String picUrl,
                    Date creationTime, Date expiredTime, String typeId, int picCount,
                    int state, long amount, String accountCode) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.text = text;
        this.picUrl = picUrl;
        this.creationTime = creationTime;
        this.expiredTime = expiredTime;
        this.typeId = typeId;
        this.picCount = picCount;
        this.state = state;
        this.amount = amount;
        this.accountCode = accountCode;
    }
    
    /**
     * The only constructor that sets toAccountId, type and toAgencyId. Note that toAccountId sits
     * between state and amount in the parameter order.
     */
    public Question(String id, String accountId, String fromAccountId, String text, String picUrl,
			Date creationTime, Date expiredTime, String typeId, int picCount, int state,
			String toAccountId, long amount, String accountCode, int type, String toAgencyId) {
		super();
		this.id = id;
		this.accountId = accountId;
		this.fromAccountId = fromAccountId;
		this.text = text;
		this.picUrl = picUrl;
		this.creationTime = creationTime;
		this.expiredTime = expiredTime;
		this.typeId = typeId;
		this.picCount = picCount;
		this.state = state;
		this.toAccountId = toAccountId;
		this.amount = amount;
		this.accountCode = accountCode;
		this.type = type;
		this.toAgencyId = toAgencyId;
	}
    
    /**
     * When Validators.isEmpty reports picUrl as empty, returns "". Otherwise appends "/0.jpg", so
     * "pics/q1" becomes "pics/q1/0.jpg".
     */
    public String getRealPicUrl(){
        return Validators.isEmpty(picUrl) ? "" : this.picUrl+"/0.jpg";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Date expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }
    
    public String getFromAccountName() {
		return fromAccountName;
	}
    
    public void setFromAccountName(String fromAccountName) {
		this.fromAccountName = fromAccountName;
	}
    
    public String getToAccountId() {
		return toAccountId;
	}
    
    public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}
    
    public String getToAccountName() {
		return toAccountName;
	}
    
    public void setToAccountName(String toAccountName) {
		this.toAccountName = toAccountName;
	}
    
    public long getAmount() {
		return amount;
	}
    
    public void setAmount(long amount) {
		this.amount = amount;
	}
    
    public String getAccountCode() {
		return accountCode;
	}
    
    public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}
    
    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getToAgencyId() {
		return toAgencyId;
	}

	public void setToAgencyId(String toAgencyId) {
		this.toAgencyId = toAgencyId;
	}
	
	public String getToAgencyName() {
		return toAgencyName;
	}

	public void setToAgencyName(String toAgencyName) {
		this.toAgencyName = toAgencyName;
	}
	
	/**
	 * Built from id only, matching equals. A null id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Question other = (Question) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

    /**
     * score sits outside identity: two questions with the same id but different scores are still
     * equal.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

}
