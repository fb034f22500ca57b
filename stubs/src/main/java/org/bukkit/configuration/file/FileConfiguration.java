// Stand-in for Bukkit's FileConfiguration: flat keys kept in a YAML file through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	Map<String, Object> values = new LinkedHashMap<String, Object>();

	public FileConfiguration(File file){
		try{
			if(file.exists()){
				values = new Yaml().load(Files.readString(file.toPath()));
			}
		} catch (IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file){
		try{
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml().dump(values));
		} catch (IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public boolean contains(String path){
		return values.containsKey(path);
	}

	public void set(String path, Object value){
		if(value == null){
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}

	public String getString(String path){
		return Objects.toString(values.get(path), null);
	}

	/**
	 * A missing or non-numeric key throws here, while Bukkit returns 0.
	 */
	public long getLong(String path){
		return ((Number) values.get(path)).longValue();
	}
}
