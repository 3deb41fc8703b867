package com.cymeto.aboutme;

public class SkillsModal {

	private String skillName;
	private String skillId;

	public SkillsModal(String skillName, String skillId) {
		this.skillName = skillName;
		this.skillId = skillId;
	}

	public String getSkillName() {
		return skillName;
	}

	public String getSkillId() {
		return skillId;
	}

	// Skills are compared by name only, so a probe with an empty id finds an existing skill.
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SkillsModal))
			return false;
		String other = ((SkillsModal) o).skillName;
		return skillName == null ? other == null : skillName.equals(other);
	}

	@Override
	public int hashCode() {
		return skillName == null ? 0 : skillName.hashCode();
	}
}
