/*
 * Describes one scene with an Integer id and status, a name, and two path strings, one for a
 * picture and one for the scene itself. Every field starts null and changes only through its plain
 * setter, which stores the value unchanged.
 */
package com.galdarix.clothes.service.model;

public class SceneInfo {

    private Integer sceneId;
    private String scenePicPath;
    
    private String sceneName;
    private String scenePath;
    private Integer sceneStatus;
    
	public Integer getSceneId() {
		return sceneId;
	}
	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}
	public String getScenePicPath() {
		return scenePicPath;
	}
	public void setScenePicPath(String scenePicPath) {
		this.scenePicPath = scenePicPath;
	}
	 
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public String getScenePath() {
		return scenePath;
	}
	public void setScenePath(String scenePath) {
		this.scenePath = scenePath;
	}
	public Integer getSceneStatus() {
		return sceneStatus;
	}
	public void setSceneStatus(Integer sceneStatus) {
		this.sceneStatus = sceneStatus;
	}
 
}
