package cn.com.obdarix.openchinese.datamodel;

import java.io.Serializable;

/**
 * Base of every bean: serializable, with the id of its row in the local database (null when the
 * object was not read from it).
 */
public abstract class Model<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T id;

	public T getId() {
		return id;
	}

	public void setId(T id) {
		this.id = id;
	}
}
