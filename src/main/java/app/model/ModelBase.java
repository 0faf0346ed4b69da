/*
 * Serializable root of the models; every constructor call first invokes
 * AppInitializer.ensureInitialized().
 */
package app.model;

import app.common.util.AppInitializer;

import java.io.Serializable;

public class ModelBase implements Serializable {
	/**
	 * serialVersionUID:序列化版本标识.
	 */
	public static final long serialVersionUID = 1L;

	public ModelBase() {
		AppInitializer.ensureInitialized();
	}

}
