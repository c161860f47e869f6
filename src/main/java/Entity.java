/**
 * 游戏中的实体，比如角色，怪物等等。
 */
public final class Entity {
	/**
	 * 实体的编号
	 */
	public long id;
	/**
	 * 实体的名称
	 */
	public String name;
	/**
	 * 实体类型
	 */
	public int kind;

	/**
	 * 实体的位置
	 */
	public int x, y;

	/**
	 * 当前血量
	 */
	public int bloodHave;

	/**
	 * 血量的上限
	 */
	public int bloodAll;

	/**
	 * 当前能量
	 */
	public int energyHave;

	/**
	 * 能量的上限
	 */
	public int energyAll;

	/**
	 * 附加对象
	 */
	public Object extra;

	/**
	 * 实体的标签
	 */
	public String tag;

	/**
	 * Mixes only id (both 32-bit halves), name and tag, the same fields equals compares, so equal
	 * entities hash alike; with id 1 and no name or tag the result is 31 * (31 * 32) = 30752.
	 */
	public final int hashCode() {
		int result = 31 + (int) (this.id ^ this.id >>> 32);
		result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
		return 31 * result + (this.tag == null ? 0 : this.tag.hashCode());
	}

	/**
	 * Two entities are equal when id, name and tag match, a null name or tag matching only null;
	 * position, blood, energy, kind and extra are ignored.
	 */
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (this.getClass() != obj.getClass()) {
			return false;
		} else {
			Entity other = (Entity) obj;
			if (this.id != other.id) {
				return false;
			} else {
				if (this.name == null) {
					if (other.name != null) {
						return false;
					}
				} else if (!this.name.equals(other.name)) {
					return false;
				}

				if (this.tag == null) {
					if (other.tag != null) {
						return false;
					}
				} else if (!this.tag.equals(other.tag)) {
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Shows only the low 32 bits of id, in hex; kind, tag and extra are left out.
	 */
	public final String toString() {
		return (new StringBuffer("[")).append(AppMidlet.toHex((int) this.id)).append(']').append(this.name).append(", x=")
				.append(this.x).append(", y=").append(this.y).append(", bloodHave=").append(this.bloodHave)
				.append(", bloodAll=").append(this.bloodAll).append(", energyHave=").append(this.energyHave)
				.append(", energyAll=").append(this.energyAll).toString();
	}
}
