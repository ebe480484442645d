/*
 * Holds one entry of the Version list; version keeps its initial 0.1 when the JSON leaves it out.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

	@SerializedName("version")
	float version = 0.1f;

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	
}
