/*
 * Loads the bus from a temp _CONFIG holding copies of models.xml, kbus.xml and model-database.xml,
 * then calls models by name through KBus.invoke. Each test gets a fresh init, and the bus is
 * destroyed after each test so the next init starts over.
 */
package com.calrovik.bus;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bus over a temp copy of the sample _CONFIG, with UserModel disabled in kbus.xml. */
class KBusTest
{
	@TempDir Path app;

	@BeforeEach
	void init() throws Exception
	{
		Path conf = Files.createDirectories(app.resolve("_CONFIG"));
		for( String f : new String[]{"models.xml", "kbus.xml", "model-database.xml"} )
		{
			Files.copy(Paths.get("install/tomcat6.0/webapps/kass/_CONFIG", f), conf.resolve(f));
		}
		Path kbus = conf.resolve("kbus.xml");
		// Has an effect only if the sample kbus.xml contains an empty DisabledModels element; the
		// list is comma-separated and here also disables FtpModel.
		Files.writeString(kbus, Files.readString(kbus).replace("<DisabledModels></DisabledModels>", "<DisabledModels>FtpModel, UserModel</DisabledModels>"));
		KBus_Init.doInit(app.toString());
	}

	@AfterEach
	void destroy()
	{
		KBus_Destroy.doDestroy();
	}

	@Test
	void invokeCallsTheMethodOfTheModelByItsArguments() throws Exception
	{
		// Proxy session that answers "u1" for getAttribute("Pk_UserId") and null for every other
		// call.
		HttpSession session = (HttpSession)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpSession.class},
				(p, m, a) -> m.getName().equals("getAttribute") && "Pk_UserId".equals(a[0]) ? "u1" : null);
		assertEquals(app.toString(), KBus.getAppPath());
		assertEquals("u1", KBus.invoke("SessionModel", "getSessionUserId", new Object[]{session}));
		// A null argument array calls the method that has no parameters; its result here is null.
		assertNull(KBus.invoke("DatabaseModel", "closeThreadConnection", null));
		// A String argument matches no getSessionUserId parameter type, so no method is found.
		assertThrows(NoSuchMethodException.class, () -> KBus.invoke("SessionModel", "getSessionUserId", new Object[]{"u1"}));
	}

	@Test
	void disabledModelsAndModelsWithoutClassAreNotLoaded()
	{
		assertThrows(Exception.class, () -> KBus.invoke("UserModel", "getUserNickName", new Object[]{"u1"}));
		// FileCenterModel is expected to be unavailable as well.
		assertThrows(Exception.class, () -> KBus.invoke("FileCenterModel", "toString", null));
		// After destroy, even an enabled model can no longer be called.
		KBus_Destroy.doDestroy();
		assertThrows(Exception.class, () -> KBus.invoke("SessionModel", "getSessionUserId", new Object[]{null}));
	}

	@Test
	void theModelsOwnExceptionReachesTheCaller() throws Exception
	{
		Path db = app.resolve("_CONFIG/model-database.xml");
		// A driver class that does not exist makes the connection fail, and the
		// ClassNotFoundException arrives unwrapped.
		Files.writeString(db, Files.readString(db).replace("com.mysql.jdbc.Driver", "no.such.Driver"));
		assertThrows(ClassNotFoundException.class, () -> KBus.invoke("DatabaseModel", "getThreadConnection", null));
	}
}
