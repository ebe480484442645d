/*
 * Gson reads one ad placement's settings into this: a weight, an active flag and an id, each kept
 * as the string the JSON gives. ContentData holds one of these for each of its four ad slots.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AdConfig {

	@SerializedName("weight")
	String weight;
	@SerializedName("isActive")
	private String isActive;

	@SerializedName("id")
	private String id;

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "ClassPojo [isActive = " + isActive + ", id = " + id + "]";
	}
}
