/**
 * 带编号的图片引用。
 */
final class ImageId {
	/**
	 * Starts at -1, but the only constructor always replaces it.
	 */
	int id = -1;

	public ImageId(int id) {
		this.id = id;
	}

	public final String toString() {
		return (new StringBuffer("image[")).append(this.id).append("]").toString();
	}

}
